/*
 * Checked exception that also keeps its message in a public field.
 */
package app.ui;

public final class ReportException extends Exception {
    public final String message;

    public ReportException(String message) {
        super(message);
        this.message = message;
    }
}
