package app.model;

public class Link {

    private String id, type, title, url, summary;

    /**
     * The first argument becomes the id and the third the type; title, url and summary follow in
     * order.
     */
    public Link(String id, String name, String type, String title, String url, String summary, String iconUrl) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.url = url;
        this.summary = summary;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getSummary() {
        return summary;
    }
}
