package app.ui;

import android.content.Context;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;

public final class CacheFiles {
    public final Context context;
    public static final String cacheDirName = DynString.IMPL.decrypt(new byte[]{}, new byte[]{});

    public CacheFiles(Context context) {
        this.context = context;
    }

    public static String hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance(DynString.IMPL.decrypt(new byte[]{}, new byte[]{}));
            byte[] dig = md.digest(input.getBytes(DynString.IMPL.decrypt(new byte[]{}, new byte[]{})));

            StringBuilder sb = new StringBuilder(dig.length * 2);
            for (byte b : dig) {
                sb.append(String.format(Locale.US, DynString.IMPL.decrypt(new byte[]{}, new byte[]{}), b & 0xFF));
            }

            return sb.toString();
        } catch (Exception ignored) {
        }

        int hash = input.hashCode();
        return Integer.toHexString(hash);
    }

    /**
     * Returns the cache {@link File} in our internal cache folder for the given key. The folder
     * is created if it doesn't exist.
     * @param key Key of a cache entry; its hash becomes the cache file name.
     * @return The expected cache {@link File} or null if the folder cannot be created.
     */
    public File getCacheFile(String key) {
        final Context context = this.context;
        File dir = null;

        if (context != null) {
            dir = new File(context.getCacheDir(), cacheDirName);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    dir = null;
                }
            }
        }

        return dir == null ? null : new File(dir, hash(key) + DynString.IMPL.decrypt(new byte[]{}, new byte[]{}));
    }

    /**
     * Returns the cache {@link File} for the given key in our cache folder, whether or not it exists.
     * The folder is created if it doesn't exist.
     * @param key Key of a cache entry; its hash becomes the cache file name.
     * @return The cache {@link File}, or null if the folder cannot be created.
     */
    public File getCachedFile(String key) {
        final Context context = this.context;
        File dir = null;

        if (context != null) {
            dir = new File(context.getCacheDir(), cacheDirName);

            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    dir = null;
                }
            }
        }

        return dir == null ? null : new File(dir, hash(key) + DynString.IMPL.decrypt(new byte[]{}, new byte[]{}));
    }
}
