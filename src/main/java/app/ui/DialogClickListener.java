/*
 * Dispatches on type and casts its untyped fields to match, so a listener built with fields of the
 * wrong classes fails with a ClassCastException on click. Type 0 builds an asynchronous resend:
 * EmailReminderHandler supplies the request, and RenewalTask and a PendingRequest around
 * NetworkErrorTask receive success and failure. DispatchTask then carries them onto
 * EmailDialogs.executor. The other type looks up the scanned record's service in the JSON list
 * cached in shared preferences and opens it through ServiceListPanel.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Click listener with two uses. Type 0 resends the verification e-mail request. Any other
 * type closes the dialog and opens a history record using the cached service list.
 */
public final class DialogClickListener implements View.OnClickListener {

    public final int type;
    public final Object target;
    public final KeyEvent.Callback secondary;
    public final Object context;
    public final String email;

    public DialogClickListener(Object target, KeyEvent.Callback secondary, Object context, String email, int type) {
        this.type = type;
        this.target = target;
        this.secondary = secondary;
        this.context = context;
        this.email = email;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                StatusPanel helper0 = (StatusPanel) target;
                Button button0 = (Button) secondary;
                Activity context0 = (Activity) context;
                // The button state is set with true before the request starts. RenewalTask and
                // NetworkErrorTask later receive the same button, and NetworkErrorTask resets it
                // with false.
                helper0.updateButtonState(button0, true);
                EmailReminderHandler type0 = new EmailReminderHandler(context0, email, 0);
                RenewalTask context1 = new RenewalTask(helper0, button0, context0);
                NetworkErrorTask target1 = new NetworkErrorTask(helper0, button0, context0, 0);
                // PendingRequest.onErrorCode simply runs its target. So whatever error code
                // arrives, the user sees the network error message from NetworkErrorTask.
                PendingRequest errorListener = new PendingRequest(target1);
                DispatchTask retry = new DispatchTask(type0, context0, context1, errorListener, 1);
                EmailDialogs.executor.execute(retry);
                break;
            default:
                CopyAction o = (CopyAction) target;
                AlertDialog dialog = (AlertDialog) secondary;
                ScanRecord newView = (ScanRecord) context;

                // The dialog closes before the lookup, so it is gone even when the lookup fails or
                // the activity is not a MainActivity.
                dialog.dismiss();
                Activity activity = (Activity) o.activity;
                final String BLOCK = AppStrings.firstConstant;
                if (activity instanceof MainActivity
                        && newView != null) {
                    try {
                        String brand = newView.brand;
                        android.content.SharedPreferences prefs = activity.getSharedPreferences(PrefKeys.fileName, android.content.Context.MODE_PRIVATE);
                        // A missing key yields an empty string. That skips the scan and ends in
                        // the not-cached toast, as does an empty array.
                        String json = prefs.getString(PrefKeys.servicesKey, "");
                        JSONObject match = null;
                        if (json != null && !json.isEmpty()) {
                            JSONArray array = new JSONArray(json);
                            // Entries that are not objects come back null from optJSONObject and
                            // are skipped. The first entry whose value under either constant key
                            // equals the brand wins. For example, with brand "X", an entry holding
                            // "X" under the second key matches even if an earlier entry has "Y"
                            // under the first key.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject svcObj = array.optJSONObject(i);
                                if (svcObj == null) continue;
                                if (brand.equals(svcObj.optString(BLOCK, "")) ||
                                  brand.equals(svcObj.optString(AppStrings.secondConstant, ""))) {
                                    match = svcObj;
                                    break;                    }
                            }
                        }
                        if (match == null) {
                            Toast.makeText(activity, activity.getString(R.string.history_error_service_not_cached), Toast.LENGTH_SHORT).show();
                        } else {
                            // A null email is passed on as an empty string.
                            ServiceListPanel.openRecord((MainActivity) activity, match, newView.batch, email != null ? email : "");
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, activity.getString(R.string.history_error_could_not_open_record), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
