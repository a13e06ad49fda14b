package app.ui;

/**
 * Three normalized strings: null values become empty, and a null or empty
 * {@code type} becomes {@code "default"}.
 */
public final class StringTriplet {
    public final String value;
    public final String label;
    public final String type;

    public StringTriplet(String value, String label, String type) {
        this.value = value == null ? "" : value;
        this.label = label == null ? "" : label;
        this.type = type == null || type.isEmpty() ? "default" : type;
    }
}
