package app.model;

import java.io.Serializable;

public class LabeledValue implements Serializable {

    private String code, label, value;

    /**
     * Keeps the first, second and fifth arguments as code, label and value.
     */
    public LabeledValue(String code, String label, String desc, String icon, String value) {
        this.code = code;
        this.label = label;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Views that render items through toString show the label.
     */
    @Override
    public String toString() {
        return label;
    }
}
