/*
 * Serializable holder for a banner's id, type name and image, set once in the constructor and only
 * read back through getters afterwards.
 */
package app.model;

import java.io.Serializable;

public class Banner implements Serializable {

    private String id, typeName, image;

    /**
     * The first argument becomes the id.
     */
    public Banner(String id, String typeName, String image) {
        this.id = id;
        this.typeName = typeName;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTypeName() {
        return typeName;
    }
}
