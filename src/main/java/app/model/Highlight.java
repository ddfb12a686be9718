package app.model;

public class Highlight {

    private String id, title, subtitle, thumbnail, url;

    /**
     * The id comes from the second argument, the thumbnail from the fifth and the url from the
     * sixth.
     */
    public Highlight(String slideId, String id, String title, String subtitle, String thumbnail, String url) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.thumbnail = thumbnail;
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getId() {
        return id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
