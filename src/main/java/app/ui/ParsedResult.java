/*
 * Holds the outcome of a response as two flags and two strings, built from a JSON body by parse.
 */
package app.ui;

import org.json.JSONObject;

public final class ParsedResult {
    public final boolean success;
    public final String status;
    public final String data;
    public final boolean verified;

    /**
     * Keeps null status and data as given, unlike the other constructor.
     */
    public ParsedResult(String st, String d, boolean s, boolean v) {
        status = st;
        data = d;
        success = s;
        verified = v;
    }

    /**
     * Null status or data become empty strings.
     */
    public ParsedResult(boolean s, String st, String d, boolean v) {
        success = s;
        status = st != null ? st : "";
        data = d != null ? d : "";
        verified = v;
    }

    /**
     * Fields missing from the JSON fall back to false or "", so a partial body still yields a
     * result.
     */
    public static ParsedResult parse(String responseBody) {
        try {
            JSONObject j = new JSONObject(responseBody);
            return new ParsedResult(
                    j.optBoolean(StringDecryptor.fog.decrypt(new byte[] {}, new byte[] {}), false),
                    j.optString(StringDecryptor.fog.decrypt(new byte[] {}, new byte[] {}), ""),
                    j.optString(StringDecryptor.fog.decrypt(new byte[] {}, new byte[] {}), ""),
                    j.optBoolean(StringDecryptor.fog.decrypt(new byte[] {}, new byte[] {}), false)
            );
        } catch (Exception e) {
            // Any failure yields an unsuccessful, unverified result with empty strings.
            return new ParsedResult(false, "", "", false);
        }
    }
}
