package app.model;

public class Order {

    private String id, title, message, photo, date, unreadCount;

    /**
     * The first argument is the id, the third the message, the fourth the photo, the fifth the
     * date and the sixth the unread count.
     */
    public Order(String id, String title, String message, String photo, String date, String unreadCount) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.photo = photo;
        this.date = date;
        this.unreadCount = unreadCount;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    /**
     * The unread count is the only field that can change after construction.
     */
    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }
}
