/*
 * Named group with an id and a JSON array of items, set once in the constructor; toString returns
 * the name.
 */
package app.model;

import org.json.JSONArray;

public class Group {

    private String id, name;
    private JSONArray items;

    public Group(String id, String name, JSONArray items) {
        this.id = id;
        this.name = name;
        this.items = items;
    }

    public JSONArray getItems() {
        return items;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
