/*
 * An unchecked decoding error whose getCause reports the public cause field, which is null until
 * assigned.
 */
package app.ui;

public final class DecoderException extends IllegalStateException {

    public Throwable cause;

    public DecoderException(String detailMessage) {
        super(detailMessage);
    }

    @Override
    public final Throwable getCause() {
        return cause;
    }
}
