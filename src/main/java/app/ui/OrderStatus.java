package app.ui;

/** What an order-status notification announces. */
public enum OrderStatus {
    REFUNDED,
    COMPLETED,
    FAILED
}
