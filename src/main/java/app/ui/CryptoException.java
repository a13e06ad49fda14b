/*
 * Checked exception carrying only a message, which KeyVault throws for stored keys it cannot read.
 */
package app.ui;

public final class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
