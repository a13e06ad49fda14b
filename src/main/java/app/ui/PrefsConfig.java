/*
 * Holds one string, computed through StringDecryptor.fog when the class is first initialized.
 */
package app.ui;

public abstract class PrefsConfig {
    public static final String prefsName = StringDecryptor.fog.decrypt(new byte[] {}, new byte[] {});
}
