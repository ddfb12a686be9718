package app.model;

public class Label {

    private String text;

    /**
     * The text comes from the second argument.
     */
    public Label(String t1, String title) {
        this.text = title;
    }

    public String getText() {
        return text;
    }
}
