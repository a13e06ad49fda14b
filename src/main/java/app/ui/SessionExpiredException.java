package app.ui;

// The server no longer accepts the stored session; the user has to sign in again.
public final class SessionExpiredException extends Exception {
    public SessionExpiredException(String message) {
        super(message);
    }
}
