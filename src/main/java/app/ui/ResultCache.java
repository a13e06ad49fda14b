/*
 * Reads a cached server result from a private SharedPreferences file. It returns a ServerInfo only
 * while the stored query matches the request and the stored time is recent. A query mismatch, or a
 * missing or expired time, clears the whole file through clearPrefs, so the stale data is not read
 * again.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

// The pending renewal (plan, gold price, request id) of the signed-in user, kept until the server has answered it.
public abstract class ResultCache {
    public static final String prefsName = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
    public static final String keyText = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
    public static final String keyDetail = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
    public static final String keyCount = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
    public static final String keyTime = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
    public static final String keyQuery = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});

    /**
     * markerValue must be non-null because it is trimmed before the try block. A blank value
     * returns null without touching the cache.
     */
    public static ServerInfo loadCachedResult(Activity activity, String markerValue) {
        if (activity == null) return null;

        String key = markerValue.trim();
        if (key.isEmpty()) return null;

        try {
            SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String text = prefs.getString(keyText, "");
            if (text.isEmpty()) return null;

            String query = prefs.getString(keyQuery, "");
            if (!key.equals(query)) {
                clearPrefs(activity);
                return null;
            }

            // a cached result stays valid for 20 hours
            long time = prefs.getLong(keyTime, 0L);
            // A stored time of 0 means no time was saved. A result 21 hours old is 75,600,000 ms,
            // which is past the 72,000,000 ms limit, so the cache is cleared.
            if (time <= 0L || (System.currentTimeMillis() - time) > 72000000L) {
                clearPrefs(activity);
                return null;
            }

            return new ServerInfo(
                    prefs.getString(keyDetail, ""),
                    prefs.getInt(keyCount, 0),
                    text
            );
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes every key in the file, written asynchronously by apply. A null context or any
     * failure is ignored.
     */
    public static void clearPrefs(Context context) {
        if (context == null) return;

        try {
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear().apply();
        } catch (Exception ignored) {
        }
    }
}
