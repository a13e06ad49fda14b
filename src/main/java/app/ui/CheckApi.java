/*
 * Sends a check request for one IMEI and turns the JSON reply into a CheckResult. requestCheck
 * rejects an empty IMEI and derives a response key by passing the IMEI's UTF-8 bytes through
 * CryptoKeys.encrypt. It builds the URL from ApiClient.baseUrl plus a token from n.b(2), makes
 * sure ApiClient is initialized and sends the request. The reply must carry a boolean success
 * field, while the message, detail object, string list and extras are optional and fall back to
 * defaults. Every failure, checked or not, reaches the caller unchanged through sneakyThrow.
 */
package app.ui;

import com.alnoren.checker.core.auth.n;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CheckApi {

    public static final String keyFirst;
    public static final String keySecond;
    public static final String keyThird;
    public static final String keyFourth;

    static {
        keyFirst = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
        keySecond = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
        keyThird = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
        keyFourth = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
    }

    /**
     * exampleCount goes straight to ApiClient.sendRequest as its third argument. The IMEI is used
     * twice: as the source of the response key and as a suffix of the sixth argument. A null imei
     * fails on isEmpty with a NullPointerException, which is rethrown as is.
     */
    public static CheckResult requestCheck(int exampleCount, String imei) {
        try {
            if (imei.isEmpty()) {
                throw new Exception(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
            }
            JSONObject gson = new JSONObject();
            byte[] responseKey = CryptoKeys.encrypt(imei.getBytes(StandardCharsets.UTF_8), CryptoKeys.key);
            String tokenVal = n.b(2);
            String payload = gson.toString();
            ApiClient.ensureInitialized();
            String respStr = ApiClient.sendRequest(ApiClient.baseUrl + tokenVal, payload, exampleCount, responseKey, StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}) + imei, false);
            JSONObject json = new JSONObject(respStr);
            CheckResult r = new CheckResult();
            r.message = "";
            r.items = new ArrayList<>();
            CheckDetail d = null;
            r.extras = null;
            String successKey = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
            boolean success;
            // getBoolean throws when the field is missing or cannot be read as a boolean. The
            // failure is wrapped together with the field's key, so the caller can tell which field
            // broke the parse.
            try {
                success = json.getBoolean(successKey);
            } catch (Exception e) {
                throw new WrappedException(successKey, e);
            }
            r.success = success;
            r.message = json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), "");
            JSONObject detObj = json.optJSONObject(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
            // Without a detail object, r.detail stays null rather than holding an empty
            // CheckDetail.
            if (detObj != null) {
                d = new CheckDetail();
                detObj.optInt(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), 0);
                d.status = detObj.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), "");
                d.message = detObj.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), "");
                d.model = detObj.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), "");
                // Unlike the other text fields, brand falls back to a separate stored string
                // instead of an empty one.
                d.brand = detObj.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
                d.year = detObj.optInt(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), 0);
                d.month = detObj.optInt(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), 0);
                d.region = detObj.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), "");
                // A missing code becomes -999, which keeps it apart from a real 0, unlike year and
                // month, which default to 0.
                d.code = detObj.optInt(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), -999);
                detObj.optBoolean(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), true);
                d.note = detObj.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), "");
                // fillDetail receives the raw object only after the fixed fields have been copied
                // into d.
                UiHelper.fillDetail(detObj, d);
            }
            r.detail = d;
            JSONArray arr = json.optJSONArray(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
            ArrayList<String> items = new ArrayList<>();
            if (arr != null) {
                // optString(i, "") turns JSON nulls into empty strings and other values into their
                // text, so items always has the same length as arr.
                for (int i = 0; i < arr.length(); i++) {
                    items.add(arr.optString(i, ""));
                }
            }
            r.items = items;
            r.extras = UiHelper.parseExtras(json);
            return r;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is. The RuntimeException
        // return type is never produced; it only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
