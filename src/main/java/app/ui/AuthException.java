package app.ui;

/** The server refused the signed-in session (licence / sign-in); the caller stops instead of showing an error. */
public final class AuthException extends Exception {
    public AuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
