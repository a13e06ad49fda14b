/*
 * Sends JSON requests to the server and turns the answers into text or result objects. Each body
 * has its keys renamed through JsonKeyMap.keyMap. It is then encrypted with a per-request key or
 * with StringCrypto's own key, and posted over HTTPS to baseUrl plus an endpoint. sendRequest
 * stores the HTTP status per thread, decodes a body when a response header marks it, maps its keys
 * back and turns some statuses into exceptions. submitDevice wraps this for device calls, adding
 * the stored ID and saving returned IDs through PrefsStore. post, getWithHeader and the
 * RemoteConfig requests call ensureInitialized first, so they send nothing before
 * StringCrypto.sSessionKey exists.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.core.auth.n;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiClient {

    /**
     * Prefix joined to the relative endpoint by post, getWithHeader, the RemoteConfig requests and
     * submitDevice's callers; it is read once at class load.
     */
    public static final String baseUrl = n.c();
    /**
     * Optional callback that submitDevice runs after a LicenseException. It is volatile so a
     * handler set on one thread is seen by request threads, and submitDevice copies it to a local
     * before its null check.
     */
    public static volatile ResetHandler listener;
    /**
     * Each thread keeps its own status, so concurrent requests never overwrite each other's;
     * getLastResponseCode turns a never-set value into 0.
     */
    public static final ThreadLocal<Integer> lastResponseCode = new ThreadLocal<>();

    public static final String resultName;
    public static final String keyName;
    public static final String valueName;
    public static final String dataName;

    static {
        // The four field-name constants are computed once at class load by Decryptor.fogger from
        // byte arrays.
        byte[] key0 = new byte[]{};
        byte[] salt0 = new byte[]{};
        StringFogImpl fog0 = Decryptor.fogger;
        keyName = fog0.decrypt(key0, salt0);
        valueName = fog0.decrypt(new byte[]{}, new byte[]{});
        dataName = fog0.decrypt(new byte[]{}, new byte[]{});
        resultName = fog0.decrypt(new byte[]{}, new byte[]{});
    }


    public ApiClient() {
    }

    /**
     * Calls decode with fallBack off, so a failed key decryption falls through to
     * StringCrypto.decrypt, and then maps the keys back. Any failure gives an empty string instead
     * of an exception, including a null str, which fails at isEmpty. sendRequest uses it to build
     * a LicenseException message without letting a decode error replace that exception.
     */
    public static String decryptResponse(String str, byte[] key) {
        try {
            return JsonKeyMap.remapKeys(decode(str, key, false), JsonKeyMap.reverseKeyMap);
        } catch (Exception e) {
            return "";
        }
    }

    /** Fails when the crypto key has not been set up, so no request is sent without it. */
    public static void ensureInitialized() {
        try {
            if (StringCrypto.sSessionKey == null) {
                throw new Exception(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
            }
        } catch (Throwable t) {
            // The checked Exception leaves through sneakyThrow, so callers of this method, which
            // declares no throws clause, still receive it unchanged.
            throw sneakyThrow(t);
        }
    }

    /**
     * True only for a non-null body that, once trimmed, starts with a set prefix, parses as a JSON
     * object and has a set key. Any parse error gives false. sendRequest uses it to let a status
     * of 500 or above through.
     */
    public static boolean isErrorJson(String responseBody) {
        if (responseBody == null) {
            return false;
        }
        String trimmed = responseBody.trim();
        if (!trimmed.startsWith(StringDecryptor.fog.decrypt(new byte[]{(byte) 0x97}, new byte[]{}))) {
            return false;
        }
        try {
            return new JSONObject(trimmed).has(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Steps run in a fixed order. An empty response, or one with a recognised prefix, comes back
     * untouched. With a credential, the body is Base64-decoded and decrypted by AesGcmCipher. If
     * that fails, fallBack true throws, while fallBack false goes on to StringCrypto.decrypt. A
     * failure there is always wrapped in WrappedException.
     */
    public static String decode(String response, byte[] credential, boolean fallBack) throws WrappedException {
        if (response.isEmpty()) {
            return response;
        }
        // Responses with either prefix are returned unchanged.
        if (response.startsWith(StringDecryptor.fog.decrypt(new byte[]{(byte) 0x1f}, new byte[]{})) || response.startsWith(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}))) {
            return response;
        }
        if (credential != null) {
            try {
                String prefix = StringCrypto.PREFIX;
                return new String(AesGcmCipher.decrypt(credential, Base64.decode(response, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                if (fallBack) {
                    throw new WrappedException(e);
                }
            }
        }
        // Reached with no credential, or after a failed key decryption when fallBack is false.
        try {
            return StringCrypto.decrypt(response);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Uses a 20000 timeout and fallBack true, so 401 and 429 answers return as text instead of
     * exceptions. The session header is set only when sessionToken is non-null.
     */
    public static String post(final String endpoint, String plaintextJson, final byte[] token, final String sessionToken) {
        ensureInitialized();
        String url = baseUrl + endpoint;
        return sendRequest(url, plaintextJson, 20000, token, StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), sessionToken, true);
    }

    /**
     * Joins the lines without their line breaks, so a multi-line body comes back as a single line.
     * The charset name comes from a constant.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{})));
        while (true) {
            String readLine = br.readLine();
            if (readLine == null) {
                break;
            }
            sb.append(readLine);
        }
        br.close();
        return sb.toString();
    }

    /**
     * Runs the whole exchange on the calling thread: remap keys, encrypt, post, read the status
     * and body, optionally decode, then check the status. Any Throwable, checked or not, leaves
     * through sneakyThrow with its original type. fallBack true suppresses the 401 and 429
     * exceptions, and it makes a failed key decryption in decode throw instead of falling through.
     */
    public static String sendRequest(String url, String postData, int timeout, byte[] credential, String sessionHeader, String sessionToken, boolean fallBack) {
        try {
            // Reset so a code left over from an earlier request on this thread is never seen.
            lastResponseCode.set(0);

            // Keys are renamed before encryption; the response side applies reverseKeyMap.
            postData = JsonKeyMap.remapKeys(postData, JsonKeyMap.keyMap);

            try {
                // A per-request credential takes precedence over StringCrypto's own key. Any
                // encryption failure is replaced by a generic exception that drops the cause.
                if (credential != null) {
                    postData = StringCrypto.encryptWithKey(postData, credential);
                } else {
                    postData = StringCrypto.encrypt(postData);
                }
            } catch (Exception e) {
                throw new Exception(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
            }
            HttpsURLConnection con = HttpsRequests.openConnection(timeout, url);
            try {
                HttpsRequests.applyHeaders(con);
                // The header is sent only when both its name and its value are given; submitDevice
                // passes null for both.
                if (sessionHeader != null && sessionToken != null) {
                    con.setRequestProperty(sessionHeader, sessionToken);
                }
                OutputStream os = con.getOutputStream();
                os.write(postData.getBytes(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{})));
                os.flush();
                os.close();
                // getResponseCode sends the request and blocks until the status arrives. The
                // status is stored before any check, so it is recorded even when the body later
                // causes an exception.
                int status = con.getResponseCode();
                lastResponseCode.set(status);
                // A status below 200, or 400 and up, is read from the error stream, which can be
                // null when there is no body. For example, 429 reads getErrorStream and 302 reads
                // getInputStream.
                InputStream inputStream = (status < 200 || status >= 400) ? con.getErrorStream() : con.getInputStream();
                if (inputStream == null) {
                    throw new Exception(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}) + status + StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}) + status);
                }
                String response = readStream(inputStream).trim();
                // A body that starts with or contains certain markers is rejected whatever its
                // status.
                if (response.startsWith(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{})) || response.contains(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}))) {
                    throw new Exception(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}) + status + StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}) + status);
                }
                // The body is decoded and its keys mapped back only when a response header equals
                // a set value; otherwise the text is used as received. A 401 with fallBack off
                // goes through decryptResponse instead, so a failing decode still ends in a
                // LicenseException, with an empty message.
                if (StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}).equals(con.getHeaderField(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{})))) {
                    if (status == 401 && !fallBack) {
                        throw new LicenseException(decryptResponse(response, credential));
                    }
                    response = JsonKeyMap.remapKeys(decode(response, credential, fallBack), JsonKeyMap.reverseKeyMap);
                }
                // A 401 gives LicenseException and a 429 gives ReadException only when fallBack is
                // false. A status of 500 or above fails whatever fallBack is, unless isErrorJson
                // accepts the body. Any other status, such as 404, returns the body.
                if (status == 401) {
                    if (!fallBack) {
                        throw new LicenseException(response);
                    }
                } else if (status == 429) {
                    if (!fallBack) {
                        throw new ReadException(response);
                    }
                } else if (status >= 500 && !isErrorJson(response)) {
                    throw new Exception(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}) + status + StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}) + status);
                }
                return response;
            } finally {
                try {
                    // Disconnect runs on every exit, normal or not. Its own failures are swallowed
                    // so they never replace the result or the real exception.
                    con.disconnect();
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sends with no credential, no session header and fallBack false, so 401 and 429 become
     * exceptions. The timeout is passed on unchanged.
     */
    public static String submitDevice(int timeout, Context context, String endpoint, String payload) throws LicenseException {
        // Adds the stored ID to the payload when one exists.
        String storedId = PrefsStore.getStoredId(context);
        if (!storedId.isEmpty()) {
            try {
                // A null or blank payload is replaced by a constant JSON text before the ID is
                // added. A payload that is not valid JSON is sent unchanged, without the ID.
                JSONObject payloadObj = new JSONObject(payload != null && !payload.trim().isEmpty() ? payload : StringDecryptor.fog.decrypt(new byte[]{0x40, 0x12}, new byte[]{}));
                payloadObj.put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), storedId);
                payload = payloadObj.toString();
            } catch (Exception ignored) {
            }
        }
        try {
            String response = sendRequest(baseUrl + endpoint, payload, timeout, null, null, null, false);
            try {
                // When the response is a JSON object with a set flag true, its two optional
                // integer IDs are saved, and a missing one is passed as null. Any parse failure
                // leaves the stored IDs alone and does not fail the call.
                JSONObject respJson = new JSONObject(response);
                if (respJson.optBoolean(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), false)) {
                    PrefsStore.saveIds(context,
                            respJson.has(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{})) ? Integer.valueOf(respJson.getInt(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}))) : null,
                            respJson.has(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{})) ? Integer.valueOf(respJson.getInt(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}))) : null);
                }
            } catch (Exception ignored) {
            }
            return response;
        } catch (Exception e) {
            // After a refused licence, the stored settings are migrated and reminders are
            // cancelled before the same exception is rethrown. Errors from the handler are ignored
            // so they cannot hide it.
            if (e instanceof LicenseException) {
                PrefsStore.migrateSettings(context);
                ResetHandler l = listener;
                if (l != null) {
                    try { l.cancelReminders(context); } catch (Exception ignored) {}
                }
            }
            throw e;
        }
    }

    /**
     * A numbered request (the id names its endpoint) with the stored sign-in, its answer read as a RemoteConfig.
     * Nothing is sent without the session key; a refused session (401) ends in CancelledException.
     */
    public static RemoteConfig sendRequest(int requestId, JSONObject payload) throws JSONException, CancelledException {
        return sendRequest(SecurePrefs.appContext, requestId, payload);
    }

    /** Request 17: send a verification code to this e-mail address (the key as EmailVerifier's request 17 has it). */
    public static RemoteConfig fetchConfig(Activity activity, String email) throws JSONException, CancelledException {
        return sendRequest(activity, 17, new JSONObject().put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), email));
    }

    /**
     * A LicenseException from submitDevice becomes CancelledException with the same message; other
     * failures propagate unchanged.
     */
    private static RemoteConfig sendRequest(Context context, int requestId, JSONObject payload) throws CancelledException {
        ensureInitialized();
        try {
            return RemoteConfig.fromJson(submitDevice(20000, context, n.b(requestId), payload.toString()));
        } catch (LicenseException e) {
            throw new CancelledException(e.getMessage());
        }
    }

    /** The single-IMEI check request: encrypted with the IMEI's key, the IMEI in the session header. */
    public static String getWithHeader(String endpoint, String body, byte[] key, String imei, int timeout) {
        // With fallBack false, a 401 or 429 becomes an exception, and a failed key decryption in
        // decode falls through to StringCrypto.decrypt.
        ensureInitialized();
        return sendRequest(baseUrl + endpoint, body, timeout, key, StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}) + imei, false);
    }

    /** The HTTP status of this thread's last request; 0 before any answer. */
    public static int getLastResponseCode() {
        Integer code = lastResponseCode.get();
        return code == null ? 0 : code;
    }

    /**
     * Sends a report for the given IMEI; failures are ignored.
     */
    public static void sendReport(Context context, String imei) {
        // TaskGroup.prepare runs before the request, as in queryResult. Every exception is
        // swallowed, including a LicenseException after submitDevice's own cleanup.
        try {
            TaskGroup.prepare();
            JSONObject json = new JSONObject();
            byte[] key0 = new byte[]{};
            byte[] salt0 = new byte[]{};
            StringFogImpl fog0 = Decryptor.fogger;
            json.put(fog0.decrypt(key0, salt0), imei);
            String url = n.b(4);
            ApiClient.submitDevice(20000, context, url, json.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Query the check API and parse the response into a ScanResult.
     * <p>
     * Throws WrappedException when the response lacks the required boolean field.
     */
    public static ScanResult queryResult(int type, String imei) throws JSONException, WrappedException {
        // The IMEI, encrypted by CryptoKeys with CryptoKeys.key, becomes the request key, and type
        // is passed on as the timeout. The body is an empty JSON object, so the IMEI is sent only
        // in the session header.
        TaskGroup.prepare();
        byte[] key = CryptoKeys.encrypt(imei.getBytes(StandardCharsets.UTF_8), CryptoKeys.key);
        JSONObject query = new JSONObject();
        String plain = query.toString();
        String requestUrl = n.b(2);
        String envelope = ApiClient.getWithHeader(requestUrl, plain, key, imei, type);
        JSONObject json = new JSONObject(envelope);
        ScanResult res = new ScanResult(1);
        byte[] key0 = new byte[]{};
        byte[] salt0 = new byte[]{};
        StringFogImpl fog0 = Decryptor.fogger;
        String successKey = fog0.decrypt(key0, salt0);
        boolean sawSuccessField;
        // The success flag is the only field that must be present. If it is missing or not
        // readable as a boolean, parsing stops with a WrappedException carrying the key name.
        try {
            sawSuccessField = json.getBoolean(successKey);
        } catch (Exception e) {
            throw new WrappedException(successKey, e);
        }
        res.done = sawSuccessField;
        res.title = json.optString(fog0.decrypt(new byte[]{}, new byte[]{}), "");
        JSONObject dataObj = json.optJSONObject(fog0.decrypt(new byte[]{}, new byte[]{}));
        CheckDetail r;
        // A missing data object leaves payload null. Otherwise each detail gets a default when its
        // field is absent: code is -999, year and month are 0, and text is empty.
        // UiHelper.fillDetail then receives the raw object and the filled detail.
        if (dataObj != null) {
            r = new CheckDetail();
            dataObj.optInt(fog0.decrypt(new byte[]{}, new byte[]{}), 0);
            r.status = dataObj.optString(fog0.decrypt(new byte[]{}, new byte[]{}), "");
            r.message = dataObj.optString(fog0.decrypt(new byte[]{}, new byte[]{}), "");
            r.model = dataObj.optString(fog0.decrypt(new byte[]{}, new byte[]{}), "");
            r.brand = dataObj.optString(fog0.decrypt(new byte[]{}, new byte[]{}),
                    fog0.decrypt(new byte[]{}, new byte[]{}));
            r.year = dataObj.optInt(fog0.decrypt(new byte[]{}, new byte[]{}), 0);
            r.month = dataObj.optInt(fog0.decrypt(new byte[]{}, new byte[]{}), 0);
            r.region = dataObj.optString(fog0.decrypt(new byte[]{}, new byte[]{}), "");
            int feeRaw = dataObj.optInt(fog0.decrypt(new byte[]{}, new byte[]{}), -999);
            r.code = feeRaw;
            dataObj.optBoolean(fog0.decrypt(new byte[]{}, new byte[]{}), true);
            r.note = dataObj.optString(fog0.decrypt(new byte[]{}, new byte[]{}), "");
            UiHelper.fillDetail(dataObj, r);
        } else {
            r = null;
        }
        res.payload = r;
        // A missing array gives an empty list, never null.
        JSONArray arr = json.optJSONArray(fog0.decrypt(new byte[]{}, new byte[]{}));
        ArrayList items = new ArrayList();
        if (arr != null) {
            for (int k = 0; k < arr.length(); k++) {
                items.add(arr.optString(k, ""));
            }
        }
        res.items = items;
        res.summary = UiHelper.parseExtras(json);
        boolean flagVal = json.optBoolean(fog0.decrypt(new byte[]{}, new byte[]{}), false);
        res.cancelledFlag = flagVal;
        // Response code of the last request.
        res.errorCode = ApiClient.getLastResponseCode();
        return res;
    }

    /** Per-key locks of the history requests. */
    public static final java.util.HashMap keyLocks = new java.util.HashMap();
    /**
     * Relative endpoints that the history methods pass to submitDevice.
     */
    public static final String HISTORY_ENDPOINT = "history";
    public static final String BATCH_ENDPOINT = "history/batch";

    /** The history search on the server; the response JSON (records under "items", next page under "cursor"). */
    public static JSONObject postRequest(Context context, HistoryQuery query) throws Exception {
        // Query fields go out under server names; for example, keyword is sent as cursor and
        // filterValue as imei. JSONObject.put leaves out a field whose value is null.
        JSONObject body = new JSONObject().put("cursor", query.keyword).put("imei", query.filterValue)
                .put("service", query.selectedFilter).put("from", query.dateFrom).put("to", query.dateTo)
                .put("limit", query.pageSize);
        return new JSONObject(submitDevice(20000, context, HISTORY_ENDPOINT, body.toString()));
    }

    /**
     * Each object in items becomes a ScanRecord with empty or 0 defaults. Names are not matched
     * one to one: service fills status, imei fills carrier and event fills imei. The returned
     * cursor is empty when the server sends none.
     */
    public static SearchResult searchItems(Context context, HistoryQuery query) throws Exception {
        JSONObject data = postRequest(context, query);
        org.json.JSONArray array = data.optJSONArray("items");
        java.util.ArrayList items = new java.util.ArrayList();
        // A missing items array ends the loop at once and gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) continue;
            ScanRecord r = new ScanRecord();
            r.status = o.optString("service", "");
            r.brand = o.optString("service_id", "");
            r.carrier = o.optString("imei", "");
            r.serial = o.optString("result", "");
            r.label = o.optString("raw", "");
            r.transaction = o.optString("transaction", "");
            r.batch = o.optString("batch", "");
            r.note = o.optString("time", "");
            r.imei = o.optString("event", "");
            r.timestamp = o.optLong("timestamp", 0L);
            items.add(r);
        }
        return new SearchResult(items, data.optString("cursor", ""));
    }

    /** The items of one history batch (DeviceRecord: title = IMEI, name = status, summary = reference, description = result, address = message). */
    public static java.util.ArrayList fetchSerialized(Context context, String batch) throws Exception {
        String body = new JSONObject().put("batch", batch).toString();
        JSONObject data = new JSONObject(submitDevice(20000, context, BATCH_ENDPOINT, body));
        org.json.JSONArray array = data.optJSONArray("items");
        java.util.ArrayList list = new java.util.ArrayList();
        // Entries that are not objects are skipped, so the list can be shorter than the array.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) continue;
            DeviceRecord d = new DeviceRecord();
            d.title = o.optString("imei", "");
            d.name = o.optString("status", "");
            d.summary = o.optString("reference", "");
            d.description = o.optString("result", "");
            d.address = o.optString("message", "");
            list.add(d);
        }
        return list;
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(t) to end a path.
        throw (T) thrown;
    }

}
