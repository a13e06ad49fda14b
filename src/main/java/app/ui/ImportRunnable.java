package app.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.alnoren.checker.R;

import java.util.LinkedHashSet;

public final class ImportRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    public final boolean tooLarge;
    public final Object secondary;
    public final Object payload;

    public ImportRunnable(Activity activity, boolean tooLarge, LinkedHashSet imeiValues, EditText input) {
        this.mode = 1;
        this.owner = activity;
        this.tooLarge = tooLarge;
        this.secondary = imeiValues;
        this.payload = input;
    }

    @Override
    public final void run() {
        Object owner = this.owner;
        int mode = this.mode;
        boolean tooLarge = this.tooLarge;
        Object payload = this.payload;
        Object secondary = this.secondary;
        switch (mode) {
            case 0:
                HistoryFragment historyFragment = (HistoryFragment) owner;
                Context context = (Context) secondary;
                HistoryQuery request = (HistoryQuery) payload;
                try {
                    SearchResult result = ApiClient.searchItems(context, request);
                    Activity host = historyFragment.getActivity();
                    if (host != null) {
                        host.runOnUiThread(new DispatchRunnable(historyFragment, result, tooLarge, 1));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Activity host = historyFragment.getActivity();
                    if (host != null) {
                        host.runOnUiThread(new DispatchRunnable(historyFragment, e, tooLarge, 2));
                        return;
                    }
                    return;
                }
            default:
                Activity activity = (Activity) owner;
                LinkedHashSet imeiValues = (LinkedHashSet) secondary;
                EditText input = (EditText) payload;
                String[] supportedMimeTypes = FileImporter.SUPPORTED_MIME_TYPES;
                if (activity.isFinishing()) {
                    return;
                }
                String message;
                if (tooLarge) {
                    message = activity.getString(R.string.toast_imei_file_too_large_template, Integer.valueOf(10));
                } else if (imeiValues.isEmpty()) {
                    message = activity.getString(R.string.share_no_imei_found);
                } else {
                    input.setText(FileImporter.joinLines(imeiValues));
                    message = activity.getString(R.string.toast_imei_imported_count, Integer.valueOf(imeiValues.size()));
                }
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                return;
        }
    }

    public ImportRunnable(HistoryFragment historyFragment, Context context, HistoryQuery request, boolean tooLarge) {
        this.mode = 0;
        this.owner = historyFragment;
        this.secondary = context;
        this.payload = request;
        this.tooLarge = tooLarge;
    }
}
