package app.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResendCodeTask implements SimpleAction, ResultCallback, InfoFetcher {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ResendCodeTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onResult(ParsedResult result) {
        DialogViewHelper overlayHelper = (DialogViewHelper) this.first;
        Button resendButton = (Button) this.second;
        Context activity = (Activity) this.third;

        ExecutorService executor = UiTasks.executor;
        overlayHelper.setButtonBusy(resendButton, false);

        String message;
        if (result.success) {
            message = activity.getString(R.string.email_code_resent);
        } else {
            message = result.title;
        }

        overlayHelper.showError(message, result.success);
    }

    @Override
    public final ParsedResult fetch() throws JSONException {
        String imei = (String) this.first;
        String coTag = (String) this.second;
        String brand = (String) this.third;

        JSONObject params = new JSONObject();
        StringFogImpl fog = StringDecryptor.fog;
        params.put(fog.decrypt(new byte[]{}, new byte[]{}), imei)
              .put(fog.decrypt(new byte[]{}, new byte[]{}), coTag)
              .put(fog.decrypt(new byte[]{}, new byte[]{}), brand);

        return Api.request(19, params);
    }

    @Override
    public final void run() {
        ImeiCheckFragment fragment;
        Map renewInfo;

        // kind selects which deferred action this task performs
        switch (this.kind) {
            case 0: {
                AccountFragment accountFragment = (AccountFragment) this.first;
                List[] itemLists = (List[]) this.second;
                String[] keys = (String[]) this.third;

                accountFragment.getClass();
                List<Item> items = itemLists[0];
                String deviceModel = keys[0];
                Item matchedItem = null;
                if (items != null && deviceModel != null) {
                    for (Item item : items) {
                        if (deviceModel.equals(item.title)) {
                            matchedItem = item;
                            break;
                        }
                    }
                }
                if (matchedItem != null && accountFragment.getActivity() != null) {
                    String requestId = UUID.randomUUID().toString();
                    Context context = accountFragment.getActivity();
                    String label = LabelStore.getStoredLabel(accountFragment.getActivity());
                    String prefsName = ResultCache.PREFS_NAME;
                    String title = matchedItem.title;
                    int period = matchedItem.quantity;
                    if (context != null) {
                        try {
                            context.getSharedPreferences(ResultCache.PREFS_NAME, 0).edit()
                                    .putString(ResultCache.KEY_LABEL, label.trim())
                                    .putString(ResultCache.KEY_REQUEST_ID, requestId == null ? "" : requestId)
                                    .putString(ResultCache.KEY_TITLE, title != null ? title : "")
                                    .putInt(ResultCache.KEY_PERIOD, period)
                                    .putLong(ResultCache.KEY_TIMESTAMP, System.currentTimeMillis())
                                    .apply();
                        } catch (Exception e) {
                        }
                    }
                    accountFragment.setStatus(accountFragment.getString(R.string.status_renewing));
                    accountFragment.requestRenewal(period, title, requestId);
                    return;
                }
                return;
            }
            default: {
                boolean isAttached;
                fragment = (ImeiCheckFragment) this.first;
                String mac = (String) this.second;
                renewInfo = (Map) this.third;
                int counter = ImeiCheckFragment.counter;
                isAttached = fragment.isAttached();
                if (isAttached) {
                    fragment.startCheck(mac, renewInfo);
                    return;
                }
                return;
            }
        }
    }
}
