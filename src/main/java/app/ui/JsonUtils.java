/*
 * Reads JSON values with strict type checks and screens their text. optArray and optStringOrEmpty
 * yield null or "" for a missing or wrong-typed value; isSafeText limits length and rejects
 * invisible or direction-changing characters; filterKnown keeps allowed, unique strings; parsePair
 * builds a label and text pair only when both pass isSafeText.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonUtils {
    public static final Pattern validPattern = Pattern.compile(Decryptor.fogger.decrypt(new byte[] {}, new byte[] {}));
    public static final String[] names = new String[] { Decryptor.fogger.decrypt(new byte[] {}, new byte[] {}), Decryptor.fogger.decrypt(new byte[] {}, new byte[] {}), Decryptor.fogger.decrypt(new byte[] {}, new byte[] {}), Decryptor.fogger.decrypt(new byte[] {}, new byte[] {}) };

    public static JSONArray optArray(JSONObject object, String name) { Object value = object.opt(name); return value instanceof JSONArray ? (JSONArray) value : null; }

    /**
     * Allows at most 64 code points and rejects control characters (below 32 and 127 to 159),
     * bidirectional embedding and override marks U+202A to U+202E, isolates U+2066 to U+2069, the
     * left-to-right and right-to-left marks, and the Arabic letter mark U+061C.
     */
    public static boolean isSafeText(String text) { if (text.codePointCount(0, text.length()) > 64) return false; for (int i = 0; i < text.length(); i++) { char c = text.charAt(i); if (c < 32 || (c >= 127 && c < 160) || (c >= 8234 && c <= 8238) || (c >= 8294 && c <= 8297) || c == 8206 || c == 8207 || c == 1564) return false; } return true; }

    /**
     * A null array gives an empty list but one with more than 40 entries gives null, so callers
     * must tell these apart. Non-strings are skipped, and a repeat keeps only its first
     * occurrence; for example ["a", 5, "a", "b"] with only "a" allowed and fallback off gives
     * ["a"].
     */
    public static ArrayList<String> filterKnown(JSONArray array, LinkedHashMap<String, ?> allowed, boolean fallback) { ArrayList<String> result = new ArrayList<String>(); if (array == null) return result; if (array.length() > 40) return null; HashSet<String> seen = new HashSet<String>(); for (int i = 0; i < array.length(); i++) { Object value = array.opt(i); if (!(value instanceof String)) continue; String key = (String) value; if ((!allowed.containsKey(key) && (!fallback || !LocalizedLabels.isKnownToken(key))) || !seen.add(key)) continue; result.add(key); }
        return result;
    }

    /**
     * A missing field reads as "", so a pair with only text, such as an empty label with "hi", is
     * kept; null comes back when the value is not an object, both fields are blank, or either
     * fails isSafeText.
     */
    public static String[] parsePair(Object value) { if (!(value instanceof JSONObject)) return null; JSONObject pair = (JSONObject) value; String label = optStringOrEmpty(pair, Decryptor.fogger.decrypt(new byte[] { 2, 124 }, new byte[] {})); String text = optStringOrEmpty(pair, Decryptor.fogger.decrypt(new byte[] {}, new byte[] {})); if (label.trim().isEmpty() && text.trim().isEmpty()) return null; return isSafeText(label) && isSafeText(text) ? new String[] { label, text } : null; }

    /**
     * An explicit JSON null or a non-string value gives "" instead of the text form optString
     * would make, so a number 5 does not become "5".
     */
    public static String optStringOrEmpty(JSONObject object, String name) { return object.isNull(name) || !(object.opt(name) instanceof String) ? "" : object.optString(name, ""); }
}
