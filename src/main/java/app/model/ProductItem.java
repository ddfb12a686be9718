/*
 * Holds one product listing as strings, plus an int favourite flag. Every field except favorite is
 * fixed once built. setFavorite is the only mutator, so a screen can change the flag on the same
 * object without building a new one.
 */
package app.model;

import java.io.Serializable;

/**
 * Serializable lets a whole item travel in an Intent or Bundle extra. Since every field is a
 * String or an int, default serialization covers it.
 */
public class ProductItem implements Serializable {

    private String id, sellerName, mobileNumber, name, price, description, whatsappNumber, views, city, tehsil, state,
            date, images;
    /**
     * The flag is an int, not a boolean. Neither the constructor nor setFavorite limits its range.
     */
    private int favorite;

    /**
     * A product on sale, in the order of the product JSON keys: id, name (the seller), mobile_no,
     * product_name, product_price, product_description, whatsapp_no, num_views, city, tehsil, gram,
     * pdate, the favourite flag and the gallery JSON text.
     */
    public ProductItem(String id, String sellerName, String mobileNumber, String name, String price, String description,
                       String whatsappNumber, String views, String city, String tehsil, String state, String date,
                       int favorite, String images) {
        this.id = id;
        this.sellerName = sellerName;
        this.mobileNumber = mobileNumber;
        this.name = name;
        this.price = price;
        this.description = description;
        this.whatsappNumber = whatsappNumber;
        this.views = views;
        this.city = city;
        this.tehsil = tehsil;
        this.state = state;
        this.date = date;
        this.favorite = favorite;
        this.images = images;
    }

    public String getId() {
        return id;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getWhatsappNumber() {
        return whatsappNumber;
    }

    public String getViews() {
        return views;
    }

    public String getCity() {
        return city;
    }

    public String getTehsil() {
        return tehsil;
    }

    public String getState() {
        return state;
    }

    public String getDate() {
        return date;
    }

    public int getFavorite() {
        return favorite;
    }

    /**
     * Changes only this object's flag. Anything else holding the old value must be updated
     * separately.
     */
    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    /**
     * Returns the gallery as raw JSON text. Parsing it is left to whoever reads it.
     */
    public String getImages() {
        return images;
    }
}
