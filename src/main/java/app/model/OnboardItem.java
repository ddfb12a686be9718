package app.model;

public class OnboardItem {

    private int imageRes, title, detail;

    /**
     * One onboarding slide: a drawable and two string resource ids.
     */
    public OnboardItem(int imageRes, int title, int detail) {
        this.imageRes = imageRes;
        this.title = title;
        this.detail = detail;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getTitle() {
        return title;
    }

    public int getDetail() {
        return detail;
    }
}
