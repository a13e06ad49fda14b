package app.ui;

public final class EncryptedStrings {

    private static final byte[] iv = {};
    private static final byte[] ciphertext = {};

    public static final String encryptedValue =
            StringDecryptor.fog.decrypt(ciphertext, iv);
}
