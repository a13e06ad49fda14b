/*
 * Supplies one form field's current value on demand to FormBuilder.collectValues.
 */
package app.ui;

public interface ValueProvider {
    String getValue();
}
