/*
 * Turns a JSON array string into a list of ConfigEntry values, each holding a name, display name,
 * description, priority, digit count and maximum length. parseList reads each object using field
 * keys returned by Decryptor.fogger.decrypt, filters and defaults the values, and passes them to
 * the constructor, which stores them in final fields.
 */
package app.ui;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry parsed from a JSON array.
 */
public final class ConfigEntry {
    public final String name;
    public final String displayName;
    public final String description;
    public final int priority;
    public final int digits;
    public final int maxLength;

    /**
     * The parameter order (digits before priority, description last) differs from the field order,
     * so callers must pass arguments by position with care.
     */
    public ConfigEntry(String name, String displayName, int digits, int priority,
                int maxLength, String description) {
        this.name = name;
        this.displayName = displayName;
        this.digits = digits;
        this.priority = priority;
        this.maxLength = maxLength;
        this.description = description;
    }

    public static ArrayList parseList(String payload) {
        ArrayList result = new ArrayList();
        // A null or empty payload gives an empty list without trying to parse.
        if (payload == null || payload.isEmpty()) return result;
        try {
            JSONArray array = new JSONArray(payload);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Array elements that are not JSON objects are skipped.
                if (item == null) continue;
                String name = item.optString(Decryptor.fogger.decrypt(new byte[0], new byte[0]), "").trim();
                int priority = item.optInt(Decryptor.fogger.decrypt(new byte[0], new byte[0]), 0);
                // An entry is dropped if its trimmed name is blank or its priority is zero or
                // negative.
                if (name.isEmpty() || priority <= 0) continue;
                String displayName = UiHelper.optStringValue(item, Decryptor.fogger.decrypt(new byte[0], new byte[0]), "").trim();
                String description = UiHelper.optStringValue(item, Decryptor.fogger.decrypt(new byte[0], new byte[0]), "").trim();
                // A blank display name falls back to the name, and a negative maxLength is clamped
                // to 0 (for example -5 becomes 0), while digits is kept as read.
                ConfigEntry entry = new ConfigEntry(
                        name,
                        displayName.isEmpty() ? name : displayName,
                        item.optInt(Decryptor.fogger.decrypt(new byte[0], new byte[0]), 0),
                        priority,
                        Math.max(0, item.optInt(Decryptor.fogger.decrypt(new byte[0], new byte[0]), 0)),
                        description);
                result.add(entry);
            }
        } catch (Exception ignored) {
            // Any exception throws away the entries already parsed, so malformed input yields an
            // empty list rather than a partial one.
            result.clear();
        }
        return result;
    }
}
