package app.model;

public class Tag {

    private String id, name, status, code, value;

    /**
     * getStatus returns the third argument; the code and value come from the fourth and fifth.
     */
    public Tag(String id, String name, String status, String code, String value) {
        this.id = id;
        this.name = name;
        this.status = status;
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
     * Returns the third constructor argument.
     */
    public String getStatus() {
        return status;
    }
}
