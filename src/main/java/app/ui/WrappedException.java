/*
 * Checked exception carrying a cause, with or without its own message.
 */
package app.ui;

public final class WrappedException extends Exception {
    public WrappedException(String str, Throwable th) {
        super(str, th);
    }

    public WrappedException(Throwable th) {
        super(th);
    }
}
