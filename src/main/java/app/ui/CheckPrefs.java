package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account values kept in PrefsStore's prefs file, read under the names the sign-in, renewal and licence
 * code use, and the remembered sign-in (flag and username; the encrypted password is written beside them
 * by LoginCheckTask).
 */
public abstract class CheckPrefs {
    public static final String prefsName = PrefsStore.prefsName;
    public static final String PREFS_NAME = prefsName;
    public static final String rememberKey = "remember_sign_in";
    public static final String rememberedUserKey = "remembered_user";
    public static final String plansKey = "plans";

    public static SharedPreferences getPrefs(Context context) {
        return PrefsStore.getPrefs(context);
    }

    public static String readString(Context context, String key, String def) {
        return PrefsStore.readDecoded(context, key, def);
    }

    /** The subscription's expiry date as stored ("" when none). */
    public static String getExpireDate(Context context) {
        return PrefsStore.getStoredText(context);
    }

    /** The signed-in username. */
    public static String readFallbackValue(Context context) {
        return PrefsStore.getStoredLabel(context);
    }

    /** Silver balance. */
    public static int readIntValue(Context context) {
        return PrefsStore.getStoredCount(context);
    }

    /** Gold balance. */
    public static int readIntCounter(Context context) {
        return PrefsStore.getStoredInt(context);
    }

    /** The renewal plans as the server last sent them (JSON array text, "" when none). */
    public static String readActivityValue(Context context) {
        try {
            return getPrefs(context).getString(plansKey, "");
        } catch (ClassCastException e) {
            return "";
        }
    }

    /** Whether the user asked to be remembered at sign-in. */
    public static boolean readFlag(Context context) {
        try {
            return getPrefs(context).getBoolean(rememberKey, false);
        } catch (ClassCastException e) {
            return false;
        }
    }

    public static void writeFlag(Context context, boolean remember) {
        getPrefs(context).edit().putBoolean(rememberKey, remember).apply();
    }

    /** The remembered username ("" when none). */
    public static String readTertiaryValue(Context context) {
        try {
            String value = getPrefs(context).getString(rememberedUserKey, "");
            return value == null ? "" : value;
        } catch (ClassCastException e) {
            return "";
        }
    }

    public static String readPrimaryValue(Context context) {
        return readTertiaryValue(context);
    }

    public static void writeTertiaryValue(Context context, String username) {
        getPrefs(context).edit().putString(rememberedUserKey, username == null ? "" : username).apply();
    }

    /** Forgets the remembered sign-in: flag, username and the password LoginCheckTask stored. */
    public static void clearValues(Context context) {
        getPrefs(context).edit()
                .remove(rememberKey)
                .remove(rememberedUserKey)
                .remove(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}))
                .apply();
    }

    /** Drops the signed-in state (PrefsStore.migrateSettings) but keeps a remembered sign-in. */
    public static void migrateLegacyState(Context context) {
        boolean remember = readFlag(context);
        String username = readTertiaryValue(context);
        PrefsStore.migrateSettings(context);
        if (remember) {
            getPrefs(context).edit().putBoolean(rememberKey, true).putString(rememberedUserKey, username).apply();
        }
    }
}
