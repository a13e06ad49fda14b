/*
 * Reads one saved string from a private SharedPreferences file and returns an empty string instead
 * of failing.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefReader {
    public static final String prefsName = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});

    /**
     * A null context, an absent key or any exception while reading each give an empty string.
     */
    public static String loadSavedText(Context context) {
        if (context == null) return "";

        try {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            String value = prefs.getString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), "");
            return value;
        } catch (Exception e) {
            return "";
        }
    }
}
