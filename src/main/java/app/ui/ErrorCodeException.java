/*
 * Checked exception that carries an integer code and also appends it to its decoded message.
 */
package app.ui;

public final class ErrorCodeException extends Exception {
    public final int code;

    public ErrorCodeException(int code) {
        super(Decryptor.fogger.decrypt(
                new byte[]{},
                new byte[]{}
        ) + code);
        this.code = code;
    }
}
