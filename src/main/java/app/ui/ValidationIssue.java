/*
 * Pairs a rejected value with the ImeiError giving the reason.
 */
package app.ui;

public final class ValidationIssue {
    public final String value;
    public final ImeiError reason;

    public ValidationIssue(String value, ImeiError reason) {
        this.value = value;
        this.reason = reason;
    }
}
