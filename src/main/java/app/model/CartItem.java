/*
 * Serializable record of one cart line: product details, price, size, SKU, a note and a quantity,
 * all strings except the int quantity. The constructor fills the fields in one call, the getters
 * read them back, and the quantity is the only value that can change later, through setQuantity.
 */
package app.model;

import java.io.Serializable;

public class CartItem implements Serializable {

    private String id;
    private String title;
    private String imageUrl;
    /**
     * Price is kept as the text it was given; nothing in this class parses or checks it.
     */
    private String price;
    private String brand;
    private String color;
    private String size;
    private String description;
    private String category;
    private String sku;
    private int quantity;
    private String note;

    public CartItem(String id, String title, String imageUrl, String price, String brand, String color, String pincode, String size, String description, String category, String sku, int quantity, String note) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.price = price;
        this.brand = brand;
        this.color = color;
        this.size = size;
        this.description = description;
        this.category = category;
        this.sku = sku;
        this.quantity = quantity;
        this.note = note;
    }

    public String getSize() {
        return size;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getColor() {
        return color;
    }

    public String getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBrand() {
        return brand;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Stores the value as given with no range check, so a zero or negative count is kept.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
