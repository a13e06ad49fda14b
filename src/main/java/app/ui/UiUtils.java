package app.ui;

import android.app.Activity;
import android.content.Context;

import com.alnoren.checker.core.auth.n;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

// The server calls of the shared helpers (through ApiClient); the UI helpers are in UiHelper, kept
// apart so that every screen compiles without the server classes.
public class UiUtils {

    // The address of a numbered request (held by the native library).
    public static String endpoint(int action) {
        return n.b(action);
    }

    // One server call: the answer's body; no server means an exception for the caller's error path.
    public static String call(Context context, String endpoint, JSONObject payload, int timeoutMs) throws LicenseException {
        return ApiClient.submitDevice(timeoutMs, context, endpoint, payload == null ? null : payload.toString());
    }

    public static ErrorCode errorCodeOf(Exception e) {
        if (e instanceof LicenseException) return ErrorCode.LOGIN_REQUIRED;
        if (e instanceof org.json.JSONException) return ErrorCode.PARSE_ERROR;
        return ErrorCode.OFFLINE;
    }

    public static RemoteConfig postJson(Context context, int action, JSONObject payload) throws RequestException {
        try {
            return RemoteConfig.fromJson(call(context, endpoint(action), payload, 15000));
        } catch (Exception e) {
            throw new RequestException(errorCodeOf(e), e);
        }
    }

    // Account status; a successful answer has refreshed the stored balances (ApiClient.submitDevice).
    public static CopyAction fetchStatus(Context context, int timeoutMs) {
        try {
            JSONObject data = new JSONObject(call(context, StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), null, timeoutMs));
            return new CopyAction(ErrorCode.NONE, data, "");
        } catch (Exception e) {
            return new CopyAction(errorCodeOf(e), null, e.getMessage());
        }
    }

    public static CopyAction fetchCopyAction(Context context, int timeoutMs) { return fetchStatus(context, timeoutMs); }

    // The renewal plans: the answer's plan list is kept where CheckPrefs reads it; the balances were kept by
    // ApiClient.submitDevice, as for fetchStatus.
    public static CopyAction loadPlanState(Context context, int timeoutMs) {
        try {
            JSONObject data = new JSONObject(call(context, StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), null, timeoutMs));
            JSONArray plans = data.optJSONArray(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
            if (plans != null) CheckPrefs.getPrefs(context).edit().putString(CheckPrefs.plansKey, plans.toString()).apply();
            return new CopyAction(ErrorCode.NONE, data, "");
        } catch (Exception e) {
            return new CopyAction(errorCodeOf(e), null, e.getMessage());
        }
    }

    public static void ensureInitialized(Context context) {
        try {
            ApiClient.ensureInitialized();
        } catch (Exception ignored) {
        }
    }

    // The services sync: the fresh list replaces the stored one. False when nothing came.
    public static boolean runSync(Context context) {
        try {
            JSONArray services = new JSONObject(call(context, StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), null, 15000)).optJSONArray(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
            if (services == null) return false;
            UiHelper.saveServiceConfigs(context, services);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // The remote config: applied and kept (encrypted) for the next start. False when none came.
    public static boolean prepareConfig(Context context) {
        try {
            String body = call(context, StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), null, 15000);
            RemoteConfigLoader.applyConfig(new JSONObject(body));
            context.getSharedPreferences(RemoteConfigLoader.prefsName, Context.MODE_PRIVATE).edit()
                    .putString(RemoteConfigLoader.configKey, SecurePrefs.encrypt(body)).apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // After sign-in: the remote config and the services list, each kept when the server has none.
    public static void prepareSession(Context context) {
        prepareConfig(context);
        runSync(context);
    }

    // The stored remote config (empty before the first one).
    public static JSONObject storedConfig(Context context) {
        try {
            String raw = SecurePrefs.decrypt(context.getSharedPreferences(RemoteConfigLoader.prefsName, Context.MODE_PRIVATE)
                    .getString(RemoteConfigLoader.configKey, null));
            return raw == null ? new JSONObject() : new JSONObject(raw);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    // Support contacts from the remote config.
    public static String whatsappLink(Context context) { return storedConfig(context).optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""); }

    public static String telegramLink(Context context) { return storedConfig(context).optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""); }

    public static String getWhatsAppNumber(Context context) { return whatsappLink(context); }

    public static String getWhatsappLink(Context context) { return whatsappLink(context); }

    public static String getTelegramLink(Context context) { return telegramLink(context); }

    // A call answered with {success, status, data, verified}; a refused session throws, no server gives a failure.
    public static ParsedResult callService(Context context, int action, JSONObject payload) throws LicenseException {
        try {
            return ParsedResult.parse(call(context, endpoint(action), payload, 15000));
        } catch (LicenseException e) {
            throw e;
        } catch (Exception e) {
            return new ParsedResult(false, "", e.getMessage() == null ? "" : e.getMessage(), false);
        }
    }

    // Same call without a context at hand (the application context); a refused session is a failure here.
    public static ParsedResult buildResult(int action, JSONObject payload) {
        try {
            return callService(SecurePrefs.appContext, action, payload);
        } catch (LicenseException e) {
            return new ParsedResult(false, "", "", false);
        }
    }

    // The session was refused or the action cancelled: back to sign-in.
    public static void onAuthError(Activity activity) {
        if (activity instanceof BaseActivity && !activity.isFinishing()) ((BaseActivity) activity).redirectToLogin();
    }

    public static void handleCancelled(Activity activity) { onAuthError(activity); }

    public static void showErrorDialog(Activity activity) { onAuthError(activity); }

    /**
     * The sign-in request: the typed username and password and the app version. A refusal (wrong
     * password, banned or other device, ...) is an answer too, read with its HTTP status; an answer
     * that cannot be read is LoginRejectedException; no answer at all is thrown on to the caller.
     */
    public static ProfileData fetchProfile(Context context, AccountInfo info) throws LoginRejectedException {
        ApiClient.ensureInitialized();
        JSONObject json;
        String body;
        try {
            JSONObject payload = new JSONObject();
            payload.put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), info.username);
            payload.put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), info.password);
            payload.put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), info.version);
            body = ApiClient.sendRequest(ApiClient.baseUrl + StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}),
                    payload.toString(), 15000, null, null, null, true);
            json = new JSONObject(body);
        } catch (org.json.JSONException e) {
            throw new LoginRejectedException(e.getMessage());
        }
        return new ProfileData(
                json.optBoolean(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), false),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""),
                json.optBoolean(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), false),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""),
                ApiClient.getLastResponseCode());
    }

    // The sign-in request as DispatchRunnable 3 (the other rendering of ActionTask 12) makes it: OrderData
    // carries the form (name = username, value = password, detail = app version, enabled = remember),
    // HistoryRecord the answer (the fields DispatchRunnable 4 reads).
    public static HistoryRecord requestLogin(Context context, OrderData form) throws DecodeException, WrappedException {
        ProfileData data;
        try {
            data = fetchProfile(context, new AccountInfo(form.name, form.value, form.enabled, form.detail));
        } catch (LoginRejectedException e) {
            throw new DecodeException(e.getMessage());
        }
        HistoryRecord record = new HistoryRecord();
        record.enabled = data.enabled;
        record.name = data.label;
        record.code = data.extra;
        record.status = data.parentId;
        record.owner = data.token;
        record.imei = data.name;
        record.remark = data.title;
        return record;
    }

    /**
     * The renewal request: the plan, its gold price and the request id that makes a resend of the same
     * renewal harmless. The server's refusals (400/402/409, duplicate_in_progress) come back as the
     * answer with its HTTP status; a refused session is SessionExpiredException; no answer is thrown on.
     */
    public static RenewResult lookupInfo(int price, Context context, String plan, String requestId) throws Exception {
        JSONObject payload = new JSONObject();
        payload.put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), plan);
        payload.put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), price);
        payload.put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), requestId);
        String body;
        try {
            body = ApiClient.submitDevice(20000, context, StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), payload.toString());
        } catch (LicenseException e) {
            throw new SessionExpiredException(e.getMessage());
        }
        JSONObject json = new JSONObject(body);
        return new RenewResult(
                json.optBoolean(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), false),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""),
                ApiClient.getLastResponseCode(),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""));
    }

    // --- batch orders (server) ---

    // Submits a batch order: the IMEIs, the form's parameters and the request id that makes a resend idempotent.
    public static SubmitResult submitOrder(Context context, String serviceKey, ArrayList<String> imeis, java.util.Map params, String requestId)
            throws LicenseException, org.json.JSONException {
        JSONObject payload = new JSONObject();
        payload.put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), serviceKey);
        payload.put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), new JSONArray(imeis));
        payload.put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), new JSONObject(params == null ? new java.util.HashMap() : params));
        payload.put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), requestId);
        JSONObject json = new JSONObject(ApiClient.submitDevice(30000, context, StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), payload.toString()));
        return new SubmitResult(json.optBoolean(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), false),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""));
    }

    // One page of an order's results: value = order status ("done"/"failed" when finished), kind = page,
    // size = total, items = the rows (DeviceRecord) not yet in seen. An unknown order throws
    // OrderNotFoundException, a refused page LoadException, a refused session LicenseException.
    public static ParseResult fetchPage(Context context, String orderId, java.util.HashSet<Integer> seen, int page, int timeoutMs) throws Exception {
        JSONObject payload = new JSONObject();
        payload.put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), orderId);
        payload.put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), page);
        JSONObject json = new JSONObject(ApiClient.submitDevice(timeoutMs, context, StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), payload.toString()));
        if (!json.optBoolean(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), false)) {
            Integer status = ApiClient.lastResponseCode.get();
            if (status != null && status == 404) throw new OrderNotFoundException(orderId);
            throw new LoadException(json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""));
        }
        ParseResult result = new ParseResult();
        result.value = json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), "");
        result.kind = json.optInt(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), page);
        result.size = json.optInt(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), 0);
        ArrayList<DeviceRecord> rows = new ArrayList<>();
        JSONArray items = json.optJSONArray(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            if (o == null) continue;
            DeviceRecord row = new DeviceRecord();
            row.level = o.optInt(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), -1);
            if (seen != null && seen.contains(row.level)) continue;
            row.title = o.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), "");
            row.name = o.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), "");
            row.enabled = o.optBoolean(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), false);
            row.typeName = o.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), "");
            row.description = o.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), "");
            row.address = o.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), "");
            row.summary = o.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), "");
            rows.add(row);
        }
        result.items = rows;
        return result;
    }

    /**
     * The single check: sends the service, the form's field values and the batch id, and reads the
     * server's answer. A refused session becomes AuthException; every other failure is thrown on
     * for the caller's error path.
     */
    public static CheckResponse fetchRecord(Context context, String serviceId, java.util.Map fields, String batchId)
            throws AuthException, org.json.JSONException {
        JSONObject payload = new JSONObject();
        payload.put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), serviceId);
        payload.put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), new JSONObject(fields == null ? new java.util.HashMap() : fields));
        payload.put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), batchId);
        String body;
        try {
            body = ApiClient.submitDevice(30000, context, StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), payload.toString());
        } catch (LicenseException e) {
            throw new AuthException(e.getMessage(), e);
        }
        JSONObject json = new JSONObject(body);
        return new CheckResponse(
                json.optBoolean(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), false),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""),
                json.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), ""));
    }
}
