/*
 * Maps a URL or cache key to a file inside a named subfolder of the app's cache directory, naming
 * the file by a hex-encoded digest of the string plus a fixed suffix. Both getters create the
 * subfolder on demand and return null when there is no context or the folder cannot be created.
 * When the digest cannot be computed, hashName falls back to the hex form of the string's
 * hashCode.
 */
package app.ui;

import android.content.Context;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;

public final class CacheFileResolver {

    public final Context context;

    public static final String cacheDirName = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});

    public CacheFileResolver(Context ctx) {
        this.context = ctx;
    }

    public static String hashName(String name) {
        try {
            // Any exception from the digest lookup or the byte encoding drops to the shorter
            // hashCode form, which gives a different file name for the same input.
            return bytesToHex(MessageDigest.getInstance(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{})).digest(name.getBytes(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}))));
        } catch (Exception e) {
            return Integer.toHexString(name.hashCode());
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte is masked to 0–255 before formatting so negative byte values do not
            // sign-extend into extra hex digits.
            sb.append(String.format(Locale.US, Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), b & 0xff));
        }
        return sb.toString();
    }

    public final File getCacheFile(String urlStr) {
        File cacheDir = context != null ? new File(context.getCacheDir(), cacheDirName) : null;
        // If mkdirs fails, cacheDir is cleared so the caller gets null instead of a path inside a
        // missing folder.
        if (cacheDir != null && !cacheDir.exists() && !cacheDir.mkdirs()) {
            cacheDir = null;
        }
        if (cacheDir == null) return null;

        String fileName = hashName(urlStr) + Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
        return new File(cacheDir, fileName);
    }

    /**
     * Same path rule as getCacheFile, applied to a cache key instead of a URL.
     */
    public final File getCachedFile(String cacheKey) {
        File cacheDir = this.context != null ? new File(this.context.getCacheDir(), cacheDirName) : null;
        if (cacheDir != null && !cacheDir.exists() && !cacheDir.mkdirs()) {
            cacheDir = null;
        }
        if (cacheDir == null) return null;

        String fileName = hashName(cacheKey) + Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
        return new File(cacheDir, fileName);
    }
}
