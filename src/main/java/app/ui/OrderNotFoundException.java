package app.ui;

/** The server no longer knows a stored order id (the stored order is then treated as finished). */
public final class OrderNotFoundException extends Exception {
    public OrderNotFoundException(String orderId) {
        super(orderId);
    }
}
