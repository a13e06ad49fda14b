package app.ui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.github.megatronking.stringfog.xor.StringFogImpl;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HistoryStore {
    public static final String KEY_DEVICE;
    public static final String KEY_BRAND;
    public static final String KEY_BATCH;
    public static final String KEY_MODEL;
    public static final String KEY_SERIAL;
    public static final String KEY_STATUS;
    public static final String KEY_NOTE;
    public static final String KEY_ID;
    public static final String PREFS_NAME;

    static {
        byte[] bs = {};
        StringFogImpl fog = StringDecryptor.fog;
        PREFS_NAME = fog.decrypt(bs, new byte[]{});
        KEY_ID = fog.decrypt(new byte[]{}, new byte[]{});
        KEY_DEVICE = fog.decrypt(new byte[]{}, new byte[]{});
        KEY_BRAND = fog.decrypt(new byte[]{}, new byte[]{});
        KEY_BATCH = fog.decrypt(new byte[]{}, new byte[]{});
        KEY_MODEL = fog.decrypt(new byte[]{}, new byte[]{});
        KEY_SERIAL = fog.decrypt(new byte[]{}, new byte[]{});
        KEY_STATUS = fog.decrypt(new byte[]{}, new byte[]{});
        KEY_NOTE = fog.decrypt(new byte[]{}, new byte[]{});
    }

    public static JSONArray loadHistory(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String historyKey = historyKey(context);
            byte[] bs = {-105, -75};
            StringFogImpl fog = StringDecryptor.fog;
            String value = SecurePrefs.decrypt(sharedPreferences.getString(historyKey, fog.decrypt(bs, new byte[]{})));
            return new JSONArray(value == null ? fog.decrypt(new byte[]{}, new byte[]{}) : value);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static void purgeLegacyEntries(Application application) {
        try {
            SharedPreferences sharedPreferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            for (String str : new ArrayList<>(sharedPreferences.getAll().keySet())) {
                byte[] bs = {};
                if (str.startsWith(StringDecryptor.fog.decrypt(bs, new byte[]{}))) {
                    SecurePrefs.migrateValue(sharedPreferences, str);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void saveHistory(Context context, ArrayList data) {
        if (context != null) {
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String historyKey = historyKey(context);
                String storedValue = sharedPreferences.getString(historyKey, null);
                if (storedValue != null) {
                    String encryptedPrefix = SecurePrefs.encryptedPrefix;

                    // stored history is encrypted but no key is available: leave it untouched
                    if (storedValue.startsWith(encryptedPrefix) && (SecurePrefs.appContext == null ? null : SecureKeyStore.getKey(SecurePrefs.appContext)) == null) {
                        return;
                    }
                }
                JSONArray existingData = loadHistory(context);
                HashSet seen = new HashSet<>();
                JSONArray newArray = new JSONArray();
                String label = PrefsStore.getStoredLabel(context);
                for (Object element : data) {
                    HistoryEntry resultItem = (HistoryEntry) element;
                    if (resultItem == null) {
                        continue;
                    }
                    String safeImei = resultItem.imei != null ? resultItem.imei : "";
                    if (!safeImei.isEmpty() && !seen.contains(safeImei)) {
                        seen.add(safeImei);
                        JSONObject item = toJson(resultItem);
                        item.put(KEY_DEVICE, label);
                        newArray.put(item);
                    }
                }
                // append older entries that were not replaced, up to 1000 in total
                int n = 1000;
                for (int i = 0; i < existingData.length() && newArray.length() < n; i++) {
                    JSONObject item = existingData.optJSONObject(i);
                    if (item != null) {
                        String imeiString = item.optString(KEY_ID, "");
                        if (imeiString.isEmpty() || !seen.contains(imeiString)) {
                            newArray.put(item);
                        }
                    }
                }
                SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                historyKey = historyKey(context);
                String json = newArray.toString();
                String jsonString = null;
                if (json != null) {
                    String encrypted = SecurePrefs.encrypt(json);
                    jsonString = encrypted != null ? encrypted : json;
                }
                editor.putString(historyKey, jsonString).apply();
            } catch (Exception ignored) {
            }
        }
    }

    public static JSONObject toJson(HistoryEntry r) throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put(KEY_ID, r.imei);
        obj.put(KEY_BRAND, r.brand);
        obj.put(KEY_BATCH, r.batch);
        obj.put(KEY_MODEL, r.model);
        obj.put(KEY_SERIAL, r.serial);
        obj.put(KEY_STATUS, r.status != null ? r.status : "");
        obj.put(KEY_NOTE, r.note != null ? r.note : "");
        return obj;
    }

    public static String historyKey(Context context) {
        String label = PrefsStore.getStoredLabel(context);
        StringBuilder builder = new StringBuilder();
        byte[] bs = {};
        StringFogImpl fog = StringDecryptor.fog;
        return builder.append(fog.decrypt(bs, new byte[]{})).append(label.isEmpty() ? fog.decrypt(new byte[]{}, new byte[]{}) : label).toString();
    }
}
