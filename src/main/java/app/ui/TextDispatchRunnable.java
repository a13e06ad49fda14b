package app.ui;

import android.app.Activity;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

/**
 * UI-thread step of a running batch (progress = the batch's ActionHandler, text = batch / order id).
 * 4: resuming a saved batch; 5: the resumed batch is being followed; 6: licence refused; 7: new batch accepted.
 */
public final class TextDispatchRunnable implements Runnable {
    public final ActionHandler progress;
    public final String text;
    public final int kind;

    public TextDispatchRunnable(ActionHandler progress, String text, int kind) {
        this.progress = progress;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void run() {
        BatchController c = (BatchController) progress.target;
        if (!((ImeiCheckFragment) c.gate).isAttached()) return;
        switch (kind) {
            case 4:
                c.ui.setStatusText(c.formatString(R.string.dyn_status_resuming_batch_template, text));
                return;
            case 5:
                c.saveBatch(text, c.totalCount, true, 0L);
                return;
            case 6: {
                c.ui.setStatusText(c.getStringOrEmpty(R.string.dyn_error_check_failed));
                Activity activity = c.activity;
                if (activity instanceof MainActivity) ((MainActivity) activity).showLockedDialog();
                return;
            }
            default:
                c.saveBatch(text, c.totalCount, false, 0L);
        }
    }
}
