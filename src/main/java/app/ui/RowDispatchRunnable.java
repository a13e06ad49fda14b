package app.ui;

import com.alnoren.checker.R;

/**
 * UI-thread step of a running batch. Kind 1: a line rejected before sending (a = line, b = message);
 * kind 2: the batch request failed (a = ResumeMode, b = server message or null).
 */
public final class RowDispatchRunnable implements Runnable {
    public final ActionHandler progress;
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public RowDispatchRunnable(ActionHandler progress, Object a, Object b, Object c, int kind) {
        this.progress = progress;
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public final void run() {
        BatchController bc = (BatchController) progress.target;
        if (kind == 1) {
            bc.invalidCount++;
            bc.recordEntry((String) a, (String) b, UiHelper.errorColor, "INVALID_LOCAL");
            ResultViews.setCount(bc.ui.invalidView, bc.invalidCount);
            return;
        }
        String message = a == ResumeMode.WITH_MESSAGE && b != null
                ? (String) b : bc.getStringOrEmpty(R.string.dyn_error_check_failed);
        bc.batch.appendEntry(message, "");
        if (((ImeiCheckFragment) bc.gate).isAttached()) bc.ui.setStatusText(message);
    }
}
