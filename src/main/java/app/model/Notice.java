/*
 * Wraps one message string, fixed at construction, with a getter for it.
 */
package app.model;

public class Notice {

    private String message;

    public Notice(String id, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
