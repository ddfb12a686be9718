package app.model;

public class Highlight {

    private String image, link, menu, categoryId, menuId;

    /**
     * The image comes from the second argument, the category id from the fifth and the menu id from the
     * sixth.
     */
    public Highlight(String slideId, String image, String link, String menu, String categoryId, String menuId) {
        this.image = image;
        this.link = link;
        this.menu = menu;
        this.categoryId = categoryId;
        this.menuId = menuId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getImage() {
        return image;
    }

    public String getMenu() {
        return menu;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getLink() {
        return link;
    }
}
