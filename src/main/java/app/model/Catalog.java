/*
 * Catalog entry holding an id, title, image, parent id, product direction and a JSON array of
 * items, all set in the constructor; toString returns just the title.
 */
package app.model;

import org.json.JSONArray;

public class Catalog {

    private String id, title, image, parent, productDirection;
    private JSONArray items;

    public Catalog(String id, String title, String image, String parent, String productDirection, JSONArray items) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.parent = parent;
        this.productDirection = productDirection;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Hands back the stored array itself, not a copy, so changes made through it show up in this
     * catalog.
     */
    public JSONArray getItems() {
        return items;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getParent() {
        return parent;
    }

    public String getProductDirection() {
        return productDirection;
    }

    @Override
    public String toString() {
        return title;
    }
}
