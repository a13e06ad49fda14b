package app.ui;

/** A stored order found again before a new submit: still running, done, licence refused, or unknown (error). */
public enum OrderState {
    ACTIVE,
    FINISHED,
    LICENSE_ERROR,
    ERROR
}
