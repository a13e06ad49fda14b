/*
 * An unchecked exception that carries only a text message to its caller.
 */
package app.ui;

public final class DecodeFailure extends RuntimeException {

    public DecodeFailure(String msg) {
        super(msg);
    }
}
