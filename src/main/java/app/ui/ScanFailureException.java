/*
 * A checked exception that carries a message and implements MarkerInterface.
 */
package app.ui;

public final class ScanFailureException extends Exception implements MarkerInterface {
    public ScanFailureException(String message) {
        super(message);
    }
}
