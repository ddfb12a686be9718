/*
 * Holds one post's fields as plain strings. The constructor sets them once and the getters only
 * read them back. There are no setters, so any change needs a new object.
 */
package app.model;

public class NewsItem {

    /**
     * Every value is kept exactly as given, numViews included. Nothing is parsed or checked, so a
     * caller that needs a number must convert it.
     */
    private String postId, image, title, description, iframe, date, numViews, patrakarName, patrakarImage, patrakarDesc;

    /**
     * A news post; date is already formatted for display.
     */
    public NewsItem(String postId, String image, String title, String description, String iframe, String date,
                    String numViews, String patrakarName, String patrakarImage, String patrakarDesc) {
        this.postId = postId;
        this.image = image;
        this.title = title;
        this.description = description;
        this.iframe = iframe;
        this.date = date;
        this.numViews = numViews;
        this.patrakarName = patrakarName;
        this.patrakarImage = patrakarImage;
        this.patrakarDesc = patrakarDesc;
    }

    public String getPostId() {
        return postId;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIframe() {
        return iframe;
    }

    public String getDate() {
        return date;
    }

    public String getNumViews() {
        return numViews;
    }

    public String getPatrakarName() {
        return patrakarName;
    }

    public String getPatrakarImage() {
        return patrakarImage;
    }

    public String getPatrakarDesc() {
        return patrakarDesc;
    }
}
