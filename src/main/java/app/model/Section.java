package app.model;

import org.json.JSONArray;

public class Section {

    private String id, name, code;
    private JSONArray list;

    /**
     * Keeps id, name, code and list from the first, second, third and fifth arguments.
     */
    public Section(String id, String name, String code, String desc, JSONArray list) {
        this.id = id;
        this.name = name;
        this.code = code;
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

    public String getCode() {
        return code;
    }
}
