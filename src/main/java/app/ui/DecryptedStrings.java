/*
 * Holds two string constants that are set once, when the class loads, from byte arrays passed to
 * Decryptor.fogger.decrypt.
 */
package app.ui;

public abstract class DecryptedStrings {

    public static final String SKIP_PATTERN;
    public static final String HEADER_LINE;

    static {
        SKIP_PATTERN = Decryptor.fogger.decrypt(
                new byte[]{},
                new byte[]{}
        );
        HEADER_LINE = Decryptor.fogger.decrypt(
                new byte[]{},
                new byte[]{}
        );
    }
}
