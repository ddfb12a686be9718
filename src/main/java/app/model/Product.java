package app.model;

import java.io.Serializable;

public class Product implements Serializable {

    private String id, shopName, about, whatsappNo, categoryId, category, shopOpen, shopApprove, gallery;

    /**
     * The first argument becomes the id, the third the about text, the sixth the category, the
     * seventh the shop open flag, the eighth the shop approve flag and the ninth the gallery.
     */
    public Product(String id, String shopName, String about, String whatsappNo, String categoryId, String category, String shopOpen, String shopApprove, String gallery) {
        this.id = id;
        this.shopName = shopName;
        this.about = about;
        this.whatsappNo = whatsappNo;
        this.categoryId = categoryId;
        this.category = category;
        this.shopOpen = shopOpen;
        this.shopApprove = shopApprove;
        this.gallery = gallery;
    }

    public String getAbout() {
        return about;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getId() {
        return id;
    }

    public String getShopApprove() {
        return shopApprove;
    }

    public String getShopOpen() {
        return shopOpen;
    }

    public String getGallery() {
        return gallery;
    }

    public String getShopName() {
        return shopName;
    }

    public String getWhatsappNo() {
        return whatsappNo;
    }

    /**
     * Shop open is the only mutable field.
     */
    public void setShopOpen(String shopOpen) {
        this.shopOpen = shopOpen;
    }
}
