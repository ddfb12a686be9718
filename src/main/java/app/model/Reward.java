package app.model;

public class Reward {

    private String title, subtitle, imageUrl, linkUrl;

    /**
     * The second to fifth arguments become title, subtitle, image URL and link URL, in order.
     */
    public Reward(String id, String title, String subtitle, String imageUrl, String linkUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
