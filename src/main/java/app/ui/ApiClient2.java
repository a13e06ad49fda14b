package app.ui;

import android.content.Context;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.core.auth.n;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API client and input/IMEI helpers.
 */
public abstract class ApiClient2 {

    public static final String resultName;
    public static final String keyName;
    public static final String valueName;
    public static final String dataName;

    static {
        byte[] key0 = new byte[]{};
        byte[] salt0 = new byte[]{};
        StringFogImpl fog0 = Decryptor.fogger;
        keyName = fog0.decrypt(key0, salt0);
        valueName = fog0.decrypt(new byte[]{}, new byte[]{});
        dataName = fog0.decrypt(new byte[]{}, new byte[]{});
        resultName = fog0.decrypt(new byte[]{}, new byte[]{});
    }

    /**
     * Sends a report for the given IMEI; failures are ignored.
     */
    public static void sendReport(Context context, String imei) {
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
        try {
            sawSuccessField = json.getBoolean(successKey);
        } catch (Exception e) {
            throw new WrappedException(successKey, e);
        }
        res.done = sawSuccessField;
        res.title = json.optString(fog0.decrypt(new byte[]{}, new byte[]{}), "");
        JSONObject dataObj = json.optJSONObject(fog0.decrypt(new byte[]{}, new byte[]{}));
        CheckDetail r;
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
}
