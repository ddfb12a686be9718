/*
 * Holds one text string, given at construction and read back unchanged.
 */
package app.model;

public class Label {

    private String text;

    public Label(String id, String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
