/*
 * Keeps two kinds of record in shared preferences. The first file holds, per key, a value joined
 * with a time; the first positive time set for a given value is kept until cleared. The second
 * file holds a value with a verifier and an extra string under suffixed keys, and hands the value
 * back only to a caller presenting the same non-empty verifier. Writes use apply, so they reach
 * memory at once and disk later.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefStore {
    public static final String pendingPrefName = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
    public static final String dataPrefName = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}),
                               timeSuffix = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}),
                               verifySuffix = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}),
                               extraSuffix = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});

    public static long getPendingTime(Context context, String key, String value) {
        if (value == null || value.isEmpty())
            return 0L;
        String string = context.getSharedPreferences(pendingPrefName, Context.MODE_PRIVATE).getString(key + timeSuffix, "");
        // The last '|' splits value from time, so a value that itself contains '|' still matches.
        // For example, stored "ab|c|12345" read with value "ab|c" returns 12345.
        int separatorIndex = string.lastIndexOf('|');
        // An index of 0 would mean an empty stored value, which never matches here.
        if (separatorIndex > 0 && value.equals(string.substring(0, separatorIndex))) {
            try {
                return Long.parseLong(string.substring(separatorIndex + 1));
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        // A missing record, a different value or an unparsable time all read as 0.
        return 0L;
    }

    public static void setPendingTime(Context context, String key, String value, long time) {
        // A time already recorded for the same value is not overwritten, so repeated calls keep
        // the first one. A different value gets 0 from the check and replaces the record.
        if (value == null || value.isEmpty() || time <= 0 || getPendingTime(context, key, value) > 0)
            return;
        context.getSharedPreferences(pendingPrefName, Context.MODE_PRIVATE).edit().putString(key + timeSuffix, value + Decryptor.fogger.decrypt(new byte[]{-44}, new byte[]{}) + time).apply();
    }

    public static void clearPending(Context context, String key) {
        // Removes both the bare key and its time record in one edit.
        context.getSharedPreferences(pendingPrefName, Context.MODE_PRIVATE).edit().remove(key).remove(key + timeSuffix).apply();
    }

    public static void saveEntry(Context context, String key, String value, String verifier, String extra) {
        // A null verifier or extra is stored as an empty string, so reads never see null.
        context.getSharedPreferences(dataPrefName, Context.MODE_PRIVATE).edit().putString(key, value).putString(key + verifySuffix, verifier != null ? verifier : "").putString(key + extraSuffix, extra != null ? extra : "").apply();
    }

    public static String getVerifiedValue(Context context, String key, String verifier) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(dataPrefName, Context.MODE_PRIVATE);
        String string = sharedPreferences.getString(key, "");
        if (string.isEmpty())
            return "";
        String storedVerifier = sharedPreferences.getString(key + verifySuffix, "");
        // An empty or null verifier never returns the value, even when the stored verifier is also
        // empty.
        return (verifier == null || verifier.isEmpty() || !verifier.equals(storedVerifier)) ? "" : string;
    }

    public static void removeEntry(Context context, String key) {
        // Removes the value and both of its suffixed companions together.
        context.getSharedPreferences(dataPrefName, Context.MODE_PRIVATE).edit().remove(key).remove(key + verifySuffix).remove(key + extraSuffix).apply();
    }
}
