/*
 * Click listener that does one of two actions, fixed by the constructor through mode: mode 0 opens
 * the add-email dialog for an AccountFragment, and mode 1 copies a string to the clipboard through
 * a HistoryViewFactory's activity and confirms with a toast.
 */
package app.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.alnoren.checker.R;

public final class ClickAction implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final String label;
    /**
     * Holds the Activity in mode 0 but the text to copy in mode 1, so onClick casts it according
     * to mode.
     */
    public final Object activity;

    public ClickAction(HistoryViewFactory target, String label, String text) {
        this.mode = 1;
        this.target = target;
        this.label = label;
        this.activity = text;
    }

    public ClickAction(AccountFragment target, Activity activity, String title) {
        this.mode = 0;
        this.target = target;
        this.activity = activity;
        this.label = title;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                AccountFragment fragment = (AccountFragment) target;
                Activity activity = (Activity) this.activity;
                // A StateRefreshTask for the fragment, with argument 1, is passed along to the
                // dialog helper.
                EmailDialogs.showAddEmailDialog(activity, label, new StateRefreshTask(fragment, 1));
                return;
            }
            default:
                // Copies the text to the clipboard.
                if (activity != null) {
                    String text = (String) activity;
                    // Null or empty text copies nothing and shows no toast.
                    if (!text.isEmpty()) {
                        ClipboardManager cb = (ClipboardManager) ((HistoryViewFactory) target).activity.getSystemService(StringDecryptor.fog.decrypt(new byte[0], new byte[0]));
                        // If no clipboard service is returned, the click is silently ignored.
                        if (cb != null) {
                            cb.setPrimaryClip(ClipData.newPlainText(label, text));
                            Toast.makeText(((HistoryViewFactory) target).activity, ((HistoryViewFactory) target).activity.getString(R.string.toast_copied), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return;
        }
    }
}
