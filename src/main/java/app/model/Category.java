package app.model;

public class Category {

    private String categoryId, categoryName, pincode;

    /**
     * Stores the first argument as the id, the second as the name and the third as the pincode.
     */
    public Category(String categoryId, String categoryName, String pincode, String parent, String type) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.pincode = pincode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getPincode() {
        return pincode;
    }

    /**
     * ArrayAdapter and similar list views display the name through this.
     */
    @Override
    public String toString() {
        return categoryName;
    }
}
