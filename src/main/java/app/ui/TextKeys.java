package app.ui;

public abstract class TextKeys {
    public static final String keyName = Decryptor.stringFog.decrypt(new byte[] {}, new byte[] {});
    public static final String fallbackKeyName = Decryptor.stringFog.decrypt(new byte[] {}, new byte[] {});
}
