package app.ui;

public abstract class PrefsConfig {
    public static final String prefsName = StringDecryptor.impl.decrypt(new byte[] {}, new byte[] {});
}
