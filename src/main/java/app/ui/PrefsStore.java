package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

// ── SharedPreferences helpers for tagged values and timestamps ───────────────
public abstract class PrefsStore {

    public static final String tsPrefsFile = StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{});
    public static final String valuePrefsFile = StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{});
    public static final String timestampSuffix = StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{});
    public static final String tagSuffix = StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{});

    // ── Value-level storage ───────────────────────────────────────────────────────

    /**
     * Stores a value together with its tag (an empty tag when {@code tag} is null).
     */
    public static void putTaggedValue(Context ctx, String stateKey, String value, String tag) {
        ctx.getSharedPreferences(valuePrefsFile, ctx.MODE_PRIVATE)
                .edit()
                .putString(stateKey, value)
                .putString(stateKey + tagSuffix, tag != null ? tag : "")
                .apply();
    }

    /**
     * Returns the stored value only if its stored tag equals {@code expectedHmac};
     * returns "" on mismatch or if nothing is stored.
     */
    public static String getTaggedValue(Context ctx, String stateKey, String expectedHmac) {
        SharedPreferences prefs = ctx.getSharedPreferences(valuePrefsFile, ctx.MODE_PRIVATE);
        String cacheData = prefs.getString(stateKey, "");
        if (cacheData.isEmpty()) return "";

        String storedTag = prefs.getString(stateKey + tagSuffix, "");
        if (expectedHmac == null || expectedHmac.isEmpty() || !expectedHmac.equals(storedTag)) {
            return "";
        }
        return cacheData;
    }

    public static void removeTaggedValue(Context ctx, String stateKey) {
        ctx.getSharedPreferences(valuePrefsFile, ctx.MODE_PRIVATE)
                .edit()
                .remove(stateKey)
                .remove(stateKey + tagSuffix)
                .apply();
    }

    // ── Timestamp layer ───────────────────────────────────────────────────────────

    /**
     * Stores {@code value} with a timestamp only when no timestamp is stored yet for this
     * value, so repeated calls with the same value keep the first timestamp.
     */
    public static void putTimestamped(Context ctx, String ownerId, String value, long ts) {
        if (value == null || value.isEmpty() || ts <= 0) return;
        if (getTimestamp(ctx, ownerId, value) > 0) return; // keep original timestamp
        ctx.getSharedPreferences(tsPrefsFile, ctx.MODE_PRIVATE)
                .edit()
                .putString(ownerId + timestampSuffix, value + StringFogHolder.IMPL.decrypt(new byte[]{103}, new byte[]{}) + ts)
                .apply();
    }

    /**
     * Returns the stored timestamp only if the cached value matches {@code currentValue};
     * returns 0 if the value has changed, is malformed, or is missing.
     */
    public static long getTimestamp(Context ctx, String ownerId, String currentValue) {
        if (currentValue == null || currentValue.isEmpty()) return 0;
        SharedPreferences prefs = ctx.getSharedPreferences(tsPrefsFile, ctx.MODE_PRIVATE);
        String packed = prefs.getString(ownerId + timestampSuffix, "");
        int sep = packed.lastIndexOf('|');
        if (sep <= 0) return 0;
        if (!currentValue.equals(packed.substring(0, sep))) return 0;
        try {
            return Long.parseLong(packed.substring(sep + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void removeValue(Context ctx, String ownerId) {
        ctx.getSharedPreferences(tsPrefsFile, ctx.MODE_PRIVATE)
                .edit()
                .remove(ownerId)
                .remove(ownerId + timestampSuffix)
                .apply();
    }

}
