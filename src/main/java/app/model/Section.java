package app.model;

import org.json.JSONArray;

public class Section {

    private String id, name, image;
    private JSONArray list;

    /**
     * Keeps id, name, image and list from the first, second, third and fifth arguments.
     */
    public Section(String id, String name, String image, String parent, JSONArray list) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public JSONArray getList() {
        return list;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
