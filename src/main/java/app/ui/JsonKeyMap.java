package app.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Renames the keys of a JSON text: a request's keys into their wire names before it is encrypted (keyMap),
 * and a response's wire names back (reverseKeyMap). Keys without an entry, and text that is not JSON, pass unchanged.
 */
public final class JsonKeyMap {

    // The app's table of wire names is not part of this code: both tables start empty, so keys pass unchanged.
    public static final Map<String, String> keyMap = new HashMap<>();
    public static final Map<String, String> reverseKeyMap = new HashMap<>();

    public static String remapKeys(String json, Map<String, String> names) {
        if (json == null || names.isEmpty()) {
            return json;
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                return json;
            }
            return remap(value, names).toString();
        } catch (Exception e) {
            return json;
        }
    }

    private static Object remap(Object value, Map<String, String> names) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject in = (JSONObject) value;
            JSONObject out = new JSONObject();
            Iterator<String> keys = in.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String name = names.get(key);
                out.put(name != null ? name : key, remap(in.get(key), names));
            }
            return out;
        }
        if (value instanceof JSONArray) {
            JSONArray in = (JSONArray) value;
            JSONArray out = new JSONArray();
            for (int i = 0; i < in.length(); i++) {
                out.put(remap(in.get(i), names));
            }
            return out;
        }
        return value;
    }
}
