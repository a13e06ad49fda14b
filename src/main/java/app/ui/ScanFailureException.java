package app.ui;

public final class ScanFailureException extends Exception implements ErrorMarker {
    public ScanFailureException(String message) {
        super(message);
    }
}
