package app.ui;

public final class DecodeException2 extends IllegalStateException {

    /**
     * getCause returns this field, which stays null until it is assigned directly.
     */
    public Throwable cause;

    public DecodeException2(String detailMessage) {
        super(detailMessage);
    }

    @Override
    public final Throwable getCause() {
        return cause;
    }
}
