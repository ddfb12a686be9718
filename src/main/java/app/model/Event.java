/*
 * Serializable record of one event: id, name, price, description, date, contact number, category
 * id and name, gallery, plus approval, sold and enabled status strings. The constructor fills all
 * twelve fields from arguments given in the same order the fields are declared, and every value,
 * price and date included, stays a plain string with no parsing or checking.
 */
package app.model;

import java.io.Serializable;

public class Event implements Serializable {

    private String id, name, price, description, date, whatsappNo, categoryId, category, gallery, approveStatus, soldStatus, enabledStatus;

    public Event(String id, String name, String price, String description, String date, String whatsappNo, String categoryId, String category, String gallery, String approveStatus, String soldStatus, String enabledStatus) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.description = description;
        this.date = date;
        this.whatsappNo = whatsappNo;
        this.categoryId = categoryId;
        this.category = category;
        this.gallery = gallery;
        // The three statuses are free-form strings; nothing here limits them to a fixed set of
        // values.
        this.approveStatus = approveStatus;
        this.soldStatus = soldStatus;
        this.enabledStatus = enabledStatus;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getApproveStatus() {
        return approveStatus;
    }

    public String getEnabledStatus() {
        return enabledStatus;
    }

    public String getSoldStatus() {
        return soldStatus;
    }

    public String getGallery() {
        return gallery;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getWhatsappNo() {
        return whatsappNo;
    }

    /**
     * Enabled and sold status are the only fields that can change after construction; both setters
     * accept any value, including null.
     */
    public void setEnabledStatus(String enabledStatus) {
        this.enabledStatus = enabledStatus;
    }

    /**
     * Like setEnabledStatus, this overwrites the field in place, so every holder of this same
     * object sees the new value.
     */
    public void setSoldStatus(String soldStatus) {
        this.soldStatus = soldStatus;
    }
}
