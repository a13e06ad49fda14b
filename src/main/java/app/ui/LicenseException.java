/*
 * A checked exception that carries only a message.
 */
package app.ui;

public final class LicenseException extends Exception {
    public LicenseException(String message) {
        super(message);
    }
}
