package app.model;

public class Tag {

    private String id, name, code, value;

    /**
     * The third argument is not kept; the code and value come from the fourth and fifth.
     */
    public Tag(String id, String name, String desc, String code, String value) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the same value as getName.
     */
    public String getDisplayName() {
        return name;
    }
}
