package app.model;

import java.io.Serializable;

public class Banner implements Serializable {

    private String title, imageUrl, linkUrl;

    /**
     * The first argument becomes the title.
     */
    public Banner(String title, String imageUrl, String linkUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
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
