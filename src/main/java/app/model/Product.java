package app.model;

import java.io.Serializable;

public class Product implements Serializable {

    private String id, title, imageUrl, price, discount, category, code, detail, tag;

    /**
     * The first argument becomes the id, the third the image URL, the sixth the category, the
     * seventh the code, the eighth the detail and the ninth the tag.
     */
    public Product(String id, String title, String imageUrl, String price, String discount, String category, String code, String detail, String tag) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.price = price;
        this.discount = discount;
        this.category = category;
        this.code = code;
        this.detail = detail;
        this.tag = tag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getDiscount() {
        return discount;
    }

    public String getId() {
        return id;
    }

    public String getDetail() {
        return detail;
    }

    public String getCode() {
        return code;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Code is the only mutable field.
     */
    public void setCode(String code) {
        this.code = code;
    }
}
