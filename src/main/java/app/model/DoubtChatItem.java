package app.model;

public class DoubtChatItem {

    private String senderType, message, image, date;

    /**
     * One message of a doubt: senderType "0" is the user, any other the team; "" means no
     * message or no image.
     */
    public DoubtChatItem(String senderType, String message, String image, String date) {
        this.senderType = senderType;
        this.message = message;
        this.image = image;
        this.date = date;
    }

    public String getSenderType() {
        return senderType;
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
}
