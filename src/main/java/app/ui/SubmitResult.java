package app.ui;

/** The server's answer to an order submit: accepted (with the order id) or refused (with its error message). */
public final class SubmitResult {
    public final boolean success;
    public final String error;
    public final String orderId;

    public SubmitResult(boolean success, String error, String orderId) {
        this.success = success;
        this.error = error == null ? "" : error;
        this.orderId = orderId == null ? "" : orderId;
    }
}
