/*
 * Carries up to three untyped arguments and a flag into a Runnable whose kind decides how they are
 * cast, so callers must pass the types each branch expects. Kind 0 is the only branch that makes a
 * network call, and it posts its outcome back to the UI thread through the fragment's activity.
 * The other branches touch toasts, edit text or scanner views directly.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.scanner.ScannerActivity;

import java.util.LinkedHashSet;

// Hands IMEIs found elsewhere to the screen that lists them: kind 0 fetches a history page for HistoryFragment
// (off the UI thread), 1 appends the IMEIs imported from files, 15 gives a decoded frame to the scanner, other kinds
// add a checked scanned IMEI to the scanner's list.
public final class FoundImeisTask implements Runnable {
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final boolean flag;
    public final int kind;

    /**
     * Shortcut for kind 1. A set flag means the file was too large; otherwise imeis holds the
     * IMEIs to append.
     */
    public FoundImeisTask(Activity activity, boolean flag, EditText editText, LinkedHashSet imeis) {
        this.kind = 1;
        this.arg1 = activity;
        this.flag = flag;
        this.arg2 = editText;
        this.arg3 = imeis;
    }

    public FoundImeisTask(Object first, Object second, Object third, boolean flag, int kind) {
        this.kind = kind;
        this.arg1 = first;
        this.arg2 = second;
        this.arg3 = third;
        this.flag = flag;
    }

    /**
     * The two-argument form leaves arg3 null and flag false.
     */
    public FoundImeisTask(Object first, Object second, int kind) {
        this(first, second, null, false, kind);
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                HistoryFragment historyFragment = (HistoryFragment) this.arg1;
                Context context = (Context) this.arg2;
                HistoryQuery historyQuery = (HistoryQuery) this.arg3;
                try {
                    // Blocks until the search returns, so kind 0 must run off the UI thread.
                    SearchResult result = ApiClient.searchItems(context, historyQuery);
                    Activity host = historyFragment.getActivity();
                    // If the fragment is detached, getActivity is null and the result is dropped.
                    // Success goes to DispatchRunnable kind 1 and any exception goes to kind 2,
                    // each with the same flag.
                    if (host != null) {
                        host.runOnUiThread(new DispatchRunnable(historyFragment, result, this.flag, 1));
                    }
                    return;
                } catch (Exception e) {
                    Activity host = historyFragment.getActivity();
                    if (host != null) {
                        host.runOnUiThread(new DispatchRunnable(historyFragment, e, this.flag, 2));
                    }
                    return;
                }
            }
            case 1: {
                Activity activity = (Activity) this.arg1;
                EditText editText = (EditText) this.arg2;
                LinkedHashSet imeis = (LinkedHashSet) this.arg3;
                String[] mimeTypes = ImeiFileImporter.mimeTypes;
                // A finishing activity gets neither the toast nor the appended text.
                if (activity.isFinishing()) return;
                if (this.flag) {
                    // The 10 fills the placeholder of the too-large message template.
                    Toast.makeText(activity, activity.getString(R.string.toast_imei_file_too_large_template, new Object[]{10}), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    ImeiFileImporter.appendImeis(activity, editText, imeis, R.string.share_no_imei_found);
                    return;
                }
            }
            case 15: {
                // A decoded frame (or null): the scanner's batch handler adds it and frees the decoder
                new ActionTask(this.arg1, this.arg2, 18).run();
                return;
            }
            default: {
                ScanResultCallback scanCallback = (ScanResultCallback) this.arg1;
                String code = (String) this.arg2;
                CharSequence displayText = (CharSequence) this.arg3;
                ScannerActivity scannerActivity = scanCallback.activity;
                // The code is recorded as seen before the entry is added, and the flag is passed
                // to addScannedEntry inverted.
                scannerActivity.seenNumbers.add(code);
                scannerActivity.addScannedEntry(code, displayText, !this.flag);
                return;
            }
        }
    }
}
