/*
 * Wraps SharedPreferences for three groups of data, each in a preferences file named by a static
 * field. The first group holds values paired with a tag that must match on read. The second holds
 * values packed with a timestamp that counts only while the value is unchanged. The third holds
 * account and device fields, most stored as Base64 text through encodeBase64 and read back through
 * readDecoded. Most reads fall back to "" or 0 for missing or malformed data, and every write uses
 * apply, so it is queued rather than committed when the method returns.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

// ── SharedPreferences helpers for tagged values and timestamps ───────────────
public abstract class PrefsStore {

    /**
     * Names resolved once at class load: tsPrefsFile holds timestamp records and valuePrefsFile
     * holds the tagged values.
     */
    public static final String tsPrefsFile = StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{});
    public static final String valuePrefsFile = StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{});
    public static final String timestampSuffix = StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{});
    public static final String tagSuffix = StringFogHolder.IMPL.decrypt(new byte[]{}, new byte[]{});

    // ── Value-level storage ───────────────────────────────────────────────────────

    /**
     * Stores a value together with its tag (an empty tag when {@code tag} is null).
     */
    public static void putTaggedValue(Context ctx, String stateKey, String value, String tag) {
        // Value and tag go through one editor so they are saved together; a null tag becomes "",
        // which getTaggedValue never accepts, so such a value is stored but cannot be read back.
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
        // A null or empty expected tag is refused outright, and only exact string equality with
        // the stored tag returns the value.
        if (expectedHmac == null || expectedHmac.isEmpty() || !expectedHmac.equals(storedTag)) {
            return "";
        }
        return cacheData;
    }

    public static void removeTaggedValue(Context ctx, String stateKey) {
        // Removes both the value and its tag key.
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
        // Null or empty values and non-positive timestamps are ignored; getTimestamp returns 0 for
        // those too, so 0 means absent.
        if (value == null || value.isEmpty() || ts <= 0) return;
        // The same value keeps its first timestamp; a different value reads as 0 here, so the
        // record is overwritten with the new value and ts.
        if (getTimestamp(ctx, ownerId, value) > 0) return; // keep original timestamp
        // One record per owner, stored as value, separator and decimal ts under ownerId plus
        // timestampSuffix.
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
        // lastIndexOf splits at the final '|', so "a|b|1700" yields value "a|b" and timestamp
        // 1700.
        int sep = packed.lastIndexOf('|');
        // sep -1 means no record or no separator and sep 0 means an empty value; both count as
        // absent.
        if (sep <= 0) return 0;
        // A changed value makes the timestamp read as 0 without deleting the record.
        if (!currentValue.equals(packed.substring(0, sep))) return 0;
        try {
            return Long.parseLong(packed.substring(sep + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void removeValue(Context ctx, String ownerId) {
        // Clears both the bare ownerId key and the timestamp record key.
        ctx.getSharedPreferences(tsPrefsFile, ctx.MODE_PRIVATE)
                .edit()
                .remove(ownerId)
                .remove(ownerId + timestampSuffix)
                .apply();
    }

    // ── Stored account values ─────────────────────────────────────────────────────

    public static final String prefsName;
    private static final int PREFS_MODE = 0;

    static {
        byte[] bArr = new byte[0];
        // prefsName is the file that getPrefs and every account getter and setter below use.
        prefsName = StringDecryptor.fog.decrypt(bArr, new byte[0]);
    }

    public static boolean isEnabled(Context ctx) {
        try {
            // A non-boolean entry under this key makes getBoolean throw ClassCastException, which
            // is treated as disabled.
            return getPrefs(ctx).getBoolean(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), false);
        } catch (ClassCastException e) {
            return false;
        }
    }

    public static void saveIds(Context ctx, Integer a, Integer b) {
        // Nothing is written for a null context or when both ids are null; each non-null id is
        // saved as Base64 of its decimal text.
        if (ctx == null) return;
        if (a == null && b == null) return;
        android.content.SharedPreferences.Editor ed = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        if (a != null)
            ed.putString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), encodeBase64(String.valueOf(a)));
        if (b != null)
            ed.putString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), encodeBase64(String.valueOf(b)));
        ed.apply();
    }

    public static SharedPreferences getPrefs(Context ctx) {
        // PREFS_MODE 0 equals Context.MODE_PRIVATE, so this opens the same file as the explicit
        // MODE_PRIVATE calls.
        return ctx.getSharedPreferences(prefsName, PREFS_MODE);
    }

    public static String getStoredId(Context ctx) {
        return readDecoded(ctx, StringDecryptor.fog.decrypt(new byte[0], new byte[0]), "");
    }

    public static boolean hasStoredId(Context ctx) {
        return !getStoredId(ctx).isEmpty();
    }

    // Stores the value as is, without Base64 encoding.
    public static void putRawValue(Context ctx, String value) {
        SharedPreferences.Editor ed = getPrefs(ctx).edit();
        // Null becomes "" so the key is always overwritten, whereas putRawValueIfPresent leaves
        // the old value for null or empty input.
        ed.putString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), value == null ? "" : value)
                .apply();
    }

    public static void putRawValueIfPresent(Context ctx, String value) {
        if (value != null && !value.isEmpty()) {
            SharedPreferences.Editor ed = getPrefs(ctx).edit();
            ed.putString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), value).apply();
        }
    }

    public static int getStoredCount(Context ctx) {
        String key = StringDecryptor.fog.decrypt(new byte[0], new byte[0]);
        String def = StringDecryptor.fog.decrypt(new byte[0], new byte[0]);
        try {
            // Any parse failure, including an empty decoded string, yields 0.
            return Integer.parseInt(readDecoded(ctx, key, def));
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static String getStoredName(Context ctx) {
        return readDecoded(ctx, StringDecryptor.fog.decrypt(new byte[0], new byte[0]), "");
    }

    public static int getStoredInt(Context ctx) {
        String key = StringDecryptor.fog.decrypt(new byte[0], new byte[0]);
        String def = StringDecryptor.fog.decrypt(new byte[0], new byte[0]);
        try {
            return Integer.parseInt(readDecoded(ctx, key, def));
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static String getStoredLabel(Context ctx) {
        return readDecoded(ctx, StringDecryptor.fog.decrypt(new byte[0], new byte[0]), "");
    }

    public static String getStoredText(Context ctx) {
        return readDecoded(ctx, StringDecryptor.fog.decrypt(new byte[0], new byte[0]), "");
    }

    public static String getStoredOrDefault(Context ctx) {
        String stored = readDecoded(ctx, StringDecryptor.fog.decrypt(new byte[0], new byte[0]), "");
        // Falls back to the stored label when this field is empty.
        return stored.isEmpty() ? getStoredLabel(ctx) : stored;
    }

    public static String getRawValue(Activity act) {
        // Returned as stored, without Base64 decoding.
        return getPrefs(act).getString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), "");
    }

    public static void saveSettings(Context ctx, CheckDetail s) {
        // Text and numeric fields are Base64-encoded, while note, label, flagged and footer are
        // written as plain text with null mapped to "", so each reader must match its field's
        // encoding.
        getPrefs(ctx).edit()
                .putString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), encodeBase64(s.imei))
                .putString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), encodeBase64(s.model))
                .putString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), encodeBase64(s.serial))
                .putString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), encodeBase64(String.valueOf(s.score)))
                .putString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), encodeBase64(String.valueOf(s.count)))
                .putString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), encodeBase64(s.brand))
                .putString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), encodeBase64(String.valueOf(s.level)))
                .putString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), s.note != null ? s.note : "")
                .putString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), s.label != null ? s.label : "")
                .putString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), String.valueOf(s.flagged))
                .putString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), s.footer != null ? s.footer : "")
                .apply();
    }

    // Clears all preferences, keeping two values if the enabled flag was set.
    public static void migrateSettings(Context ctx) {
        // The flag and both values are read before the clear, which would otherwise wipe them.
        boolean wasEnabled = isEnabled(ctx);
        String savedId = getPrefs(ctx).getString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), "");
        String savedName = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), "");
        // clear removes every key in the file, not only those this class writes.
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear().apply();
        // The flag and savedId are restored only when the flag was true; savedName is restored
        // only if non-empty.
        if (wasEnabled) {
            SharedPreferences.Editor ed = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                    .putBoolean(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), true)
                    .putString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), savedId);
            if (!savedName.isEmpty())
                ed.putString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), savedName);
            ed.apply();
        }
    }

    public static String readDecoded(Context ctx, String key, String def) {
        String raw = getPrefs(ctx).getString(key, def);
        // A null or empty stored string returns ""; a missing key falls back to def, which is then
        // decoded like a stored value.
        if (raw == null || raw.isEmpty()) return "";
        try {
            // Decodes NO_WRAP Base64 into text using the named charset; on any failure the raw
            // text is returned unchanged.
            return new String(Base64.decode(raw, Base64.NO_WRAP), StringDecryptor.fog.decrypt(new byte[0], new byte[0]));
        } catch (Exception e) {
            return raw;
        }
    }

    public static String getDecodedStored(Context ctx) {
        String raw = getPrefs(ctx).getString(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), "");
        if (raw.isEmpty()) return "";
        // This field goes through SecurePrefs.decrypt instead of Base64, and a null result becomes
        // "".
        String dec = SecurePrefs.decrypt(raw);
        return dec != null ? dec : "";
    }

    public static String encodeBase64(String s) {
        // Null or empty input gives "", and an encoding failure returns the input unchanged.
        if (s == null || s.isEmpty()) return "";
        try {
            return Base64.encodeToString(s.getBytes(StringDecryptor.fog.decrypt(new byte[0], new byte[0])), Base64.NO_WRAP);
        } catch (Exception e) {
            return s;
        }
    }
}
