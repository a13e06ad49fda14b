/*
 * Unchecked exception that carries only a message, with no cause.
 */
package app.ui;

public final class ScanException extends RuntimeException {
    public ScanException(String message) {
        super(message);
    }
}
