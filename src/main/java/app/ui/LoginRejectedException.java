package app.ui;

// The server's answer to the sign-in request could not be used.
public final class LoginRejectedException extends Exception {
    public LoginRejectedException(String message) {
        super(message);
    }
}
