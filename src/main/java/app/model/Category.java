package app.model;

public class Category {

    private String categoryId, categoryName, iconUrl;

    /**
     * Stores the first argument as the id, the second as the name and the third as the icon URL.
     */
    public Category(String t1, String categoryName, String id, String summary, String iconUrl) {
        this.categoryId = t1;
        this.categoryName = categoryName;
        this.iconUrl = id;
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
