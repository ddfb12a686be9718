/*
 * Holds one notification's string fields, set once by the constructor and only read afterwards.
 * NotificationActivity fills one from the matching keys of each object in the "notifications" JSON
 * array, then hands the whole list to its adapter.
 */
package app.model;

public class NotificationItem {

    /**
     * Every field is stored whatever the type is. The type is never checked against link, postId
     * or postTitle.
     */
    private String type, title, message, image, date, link, postId, postTitle;

    /**
     * One notification; type "0" to "6" picks what a tap opens, link and postId serve types "0"
     * and "2".
     */
    public NotificationItem(String type, String title, String message, String image, String date, String link,
                            String postId, String postTitle) {
        this.type = type;
        this.title = title;
        this.message = message;
        this.image = image;
        this.date = date;
        this.link = link;
        this.postId = postId;
        this.postTitle = postTitle;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }

    public String getDate() {
        return date;
    }

    public String getLink() {
        return link;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostTitle() {
        return postTitle;
    }
}
