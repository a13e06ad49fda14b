package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

// Kind 0 starts a background task for a dialog button; any other kind opens a cached history record.
public final class RecordOpenListener implements View.OnClickListener {

    public final Object target;
    public final KeyEvent.Callback view;
    public final Object context;
    public final String recordId;
    public final int kind;

    public RecordOpenListener(Object target, KeyEvent.Callback view, Object context, String recordId, int kind) {
        super();
        this.kind = kind;
        this.target = target;
        this.view = view;
        this.context = context;
        this.recordId = recordId;
    }

    @Override
    public final void onClick(View clicked) {
        String empty = "";
        switch(kind) {
            case 0: {
                DialogViewHelper owner = (DialogViewHelper)target;
                Button btn = (Button)view;
                Activity act = (Activity)context;
                // The button is marked busy before the task starts. The result and error handlers
                // get the same owner and button.
                owner.setButtonBusy(btn, true);
                UiTasks.fetchAndRun(act, new BackgroundTask(act, recordId, 0), new TaskResultHandler(owner, btn, act, 1),
                        new TaskErrorHandler(owner, btn, act, 0));
                break;
            }
            default: {
                CopyAction bufferHelper = (CopyAction)target;
                Dialog dialog = (AlertDialog)view;
                HistoryEntry entry = (HistoryEntry)context;
                // The dialog is dismissed first, so it closes even when the record cannot be
                // opened or the host is not a MainActivity.
                dialog.dismiss();
                Activity act2 = (Activity)bufferHelper.activity;
                String firstValue = StringConstants.firstValue;
                if(act2 instanceof MainActivity && entry != null) {
                    // Malformed cached JSON, or any other failure in lookup or opening, ends in
                    // the could-not-open toast instead of propagating.
                    try {
                        String brand = entry.brand;
                        SharedPreferences prefs = act2.getSharedPreferences(PrefKeys.fileName, 0);
                        String cache = prefs.getString(PrefKeys.servicesKey, empty);
                        String secondValue = StringConstants.secondValue;
                        org.json.JSONObject match = null;
                        // An absent or empty cache leaves match null, which shows the not-cached
                        // message.
                        if(cache != null && !cache.isEmpty()) {
                            JSONArray list = new JSONArray(cache);
                            for(int index = 0; index < list.length(); index++) {
                                org.json.JSONObject svc = list.optJSONObject(index);
                                // The first cached object in array order wins if the brand equals
                                // either key. Non-object entries are skipped.
                                if(svc != null && (brand.equals(svc.optString(firstValue, empty))
                                        || brand.equals(svc.optString(secondValue, empty)))) {
                                    match = svc;
                                    break;
                                }
                            }
                        }
                        if(match == null) {
                            String msg = act2.getString(R.string.history_error_service_not_cached);
                            // 0 is Toast.LENGTH_SHORT.
                            Toast.makeText(act2, msg, 0).show();
                        }
                        else {
                            // A null recordId is passed on as an empty string.
                            String queryArg = recordId != null ? recordId : empty;
                            ServiceListPanel.openRecord((MainActivity)act2, match, entry.batch, queryArg);
                        }
                    }
                    catch(Exception e) {
                        String msg2 = act2.getString(R.string.history_error_could_not_open_record);
                        Toast.makeText(act2, msg2, 0).show();
                    }
                }
                break;
            }
        }
    }
}
