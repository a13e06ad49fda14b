package app.ui;

// The server ended the session while a request ran; the user has to sign in again.
public final class CancelledException extends Exception {
    public CancelledException(String message) {
        super(message);
    }
}
