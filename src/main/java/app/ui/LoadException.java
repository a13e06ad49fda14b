package app.ui;

/** The server answered a batch page request with an error message. */
public final class LoadException extends Exception {
    public LoadException(String message) {
        super(message);
    }
}
