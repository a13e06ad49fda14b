/*
 * Holds two string constants, a key name and a fallback key name, both obtained from
 * Decryptor.fogger when the class is first initialized.
 */
package app.ui;

public abstract class TextKeys {
    public static final String keyName = Decryptor.fogger.decrypt(new byte[] {}, new byte[] {});
    public static final String fallbackKeyName = Decryptor.fogger.decrypt(new byte[] {}, new byte[] {});
}
