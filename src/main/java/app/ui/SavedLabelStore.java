package app.ui;

import android.content.Context;

import org.json.JSONArray;

/** Saved service labels, a JSON array of {id, type, label, value, summary, status, note, time} in private prefs. */
public final class SavedLabelStore {
    public static final String PREFS_NAME = "saved_labels";
    public static final String KEY_ITEMS = "items";
    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_LABEL = "label";
    public static final String KEY_VALUE = "value";
    public static final String KEY_SUMMARY = "summary";
    public static final String KEY_STATUS = "status";
    public static final String KEY_NOTE = "note";
    public static final String KEY_TIME = "time";

    public static JSONArray load(Context context) {
        if (context == null) return new JSONArray();
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_ITEMS, "");
        try {
            return json == null || json.isEmpty() ? new JSONArray() : new JSONArray(json);
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
