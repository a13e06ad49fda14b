/*
 * Ten key-usage constants, with no fields or methods, ending with ANY.
 */
package app.ui;

public enum KeyUsage {
    AGREEMENT,
    ENCRYPTION,
    DECRYPTION,
    KEYGEN,
    SIGNING,
    VERIFYING,
    AUTHENTICATION,
    VERIFICATION,
    PRF,
    ANY
}
