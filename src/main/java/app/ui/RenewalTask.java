package app.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.alnoren.checker.R;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class RenewalTask implements Callback, ResultListener, JsonSource {
    public final Object email;
    public final Object host;
    public final Object context;

    public RenewalTask( Object host,  Object email, Object context) {
        this.host = host;
        this.email = email;
        this.context = context;
    }

    @Override
    public final void onResult( RemoteConfig response) {
        StatusPanel state = (StatusPanel) this.host;
        Button b = (Button) this.email;
        Activity context = (Activity) this.context;
        state.updateButtonState(b, false);
        boolean ok = response.enabled;

        Context safeCtx = context;
        String msg = ok ? safeCtx.getString( R.string.email_code_resent) : response.label;
        state.setMessage(msg, ok);
    }

    @Override
    public final RemoteConfig fetch() throws JSONException, CancelledException {
        Activity dialogContext = (Activity) host;
    String address = (String) email;
    Context context = (Context) this.context;

    JSONObject payload = new JSONObject()
        .put( Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}),  address);
    RemoteConfig resp = ApiClient.sendRequest(17, payload);
    if (resp.enabled) {
        boolean flag = CheckPrefs.readFlag(context);
        String primary = CheckPrefs.readPrimaryValue(context);
        String fallback = CheckPrefs.readFallbackValue(context);
        if (flag) {
            String value = resp.link;
            if (!(value == null ? "" : value.trim().toLowerCase(Locale.ROOT)).isEmpty()) {
                String trimmed = primary.trim();
                // Store the returned value only when both stored values agree.
                if (!trimmed.isEmpty() && trimmed.equals(fallback.trim())) {
                    context.getSharedPreferences(CheckPrefs.PREFS_NAME, 0).edit()
                            .putString(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}),
                                    UiHelper.encodeValue(value))
                            .remove(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}))
                            .apply();
                }
            }
        }
    }
    return resp;
  }

    @Override
    public final void run() {
        AccountFragment fragment = (AccountFragment) host;
        List<ConfigEntry>[] listArr = (List<ConfigEntry>[]) email;
        String[] pkgNameArr = (String[]) context;
        List<ConfigEntry> list = listArr[0];
        String pkgName = pkgNameArr[0];
        ConfigEntry match = null;
        if (list != null && pkgName != null) {
            Iterator<ConfigEntry> it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ConfigEntry entry = it.next();
                if (pkgName.equals(entry.name)) {
                    match = entry;
                    break;
                }
            }
        }

        if (match != null && fragment.getActivity() != null) {
            String sessionToken = UUID.randomUUID().toString();
            Context context = fragment.getActivity();
            String imei = CheckPrefs.readFallbackValue(fragment.getActivity());
            String plan = match.name;
            int assignId = match.priority;
            if (context != null) {
                try {
                    context.getSharedPreferences(ResultCache.prefsName, 0).edit()
                            .putString(ResultCache.keyQuery, imei.trim())
                            .putString(ResultCache.keyText, sessionToken == null ? "" : sessionToken)
                            .putString(ResultCache.keyDetail, plan != null ? plan : "")
                            .putInt(ResultCache.keyCount, assignId)
                            .putLong(ResultCache.keyTime, System.currentTimeMillis())
                            .apply();
                } catch (Exception ignored) {}
            }
            fragment.setStatus(fragment.getString(R.string.status_renewing));
            fragment.startRenewal(assignId, plan, sessionToken);
        }
    }
}
