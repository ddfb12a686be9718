package app.model;

import org.json.JSONArray;

public class Catalog {

    private String id, title, description, imageUrl, price;
    /**
     * Stored and returned by reference, so edits made through getItems change this catalog's
     * items.
     */
    private JSONArray items;

    public Catalog(String id, String title, String description, String imageUrl, String price, JSONArray items) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.price = price;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public JSONArray getItems() {
        return items;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPrice() {
        return price;
    }

    /**
     * List views that use toString show the title.
     */
    @Override
    public String toString() {
        return title;
    }
}
