package app.model;

public class Category {

    private String categoryId, categoryName, iconUrl;

    /**
     * Stores the first argument as the id, the second as the name and the third as the icon URL.
     */
    public Category(String categoryId, String categoryName, String iconUrl, String parent, String type) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.iconUrl = iconUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * ArrayAdapter and similar list views display the name through this.
     */
    @Override
    public String toString() {
        return categoryName;
    }
}
