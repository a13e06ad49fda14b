/*
 * Checked exception that also keeps its message in a public field.
 */
package app.ui;

public final class CheckException extends Exception {
    public final String message;

    public CheckException(String message) {
        super(message);
        this.message = message;
    }
}
