package app.ui;

/** Answer to a renewal request: errorCode is the server's code (e.g. "duplicate_in_progress"), statusCode the HTTP status. */
public final class RenewResult {
    public final boolean success;
    public final String errorCode;
    public final int statusCode;
    public final String expiry;
    public final String message;

    public RenewResult(boolean success, String errorCode, int statusCode, String expiry, String message) {
        this.success = success;
        this.errorCode = errorCode;
        this.statusCode = statusCode;
        this.expiry = expiry != null ? expiry : "";
        this.message = message != null ? message : "";
    }
}
