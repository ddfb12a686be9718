/*
 * Serializable record pairing a code with a display label and an image, all fixed after
 * construction.
 */
package app.model;

import java.io.Serializable;

public class LabeledValue implements Serializable {

    private String code, label, image;

    /**
     * Keeps the first, second and fifth arguments as code, label and image.
     */
    public LabeledValue(String code, String label, String city, String tehsil, String image) {
        this.code = code;
        this.label = label;
        this.image = image;
    }

    public String getCode() {
        return code;
    }

    public String getImage() {
        return image;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Printing or concatenating the object yields the label, not the code.
     */
    @Override
    public String toString() {
        return label;
    }
}
