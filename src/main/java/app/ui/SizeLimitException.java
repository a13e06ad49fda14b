package app.ui;

/**
 * Carries the rejected size in megabytes.
 */
public final class SizeLimitException extends Exception {
    public SizeLimitException(int bytes) {
        super(StringDecryptor.fog.decrypt(new byte[]{},
                new byte[]{}));
        megabytes = bytes / (1024 * 1024);
    }
    public final int megabytes;
}
