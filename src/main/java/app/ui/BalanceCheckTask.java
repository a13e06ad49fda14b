/*
 * Runs a status check in two hops. An instance built with a Context runs off the UI thread,
 * fetches the status and posts a second instance carrying the result to the host's main handler.
 * That second instance applies the result to the host fragment and its card dialog: it either
 * closes the dialog when login is needed or refreshes the count, remaining figure, busy flag and
 * status line. The token ties each check to the host's charge counter, so a superseded check does
 * not update the dialog.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;

import com.alnoren.checker.R;

public final class BalanceCheckTask implements Runnable {

    public final ImeiCheckFragment host;
    public final Object payload;   // CopyAction (fetched status) or Context, by phase
    public final int token;
    public final CardDialog dialog;
    public final boolean forceRefresh;
    public final int threshold;
    /**
     * 0 for the fetching hop and 1 for the UI hop, set by whichever constructor is used; run()
     * casts payload according to it.
     */
    public final int phase;

    public BalanceCheckTask(ImeiCheckFragment host, int token, CardDialog dialog,
                     CopyAction result, boolean forceRefresh, int threshold) {
        phase = 1;
        this.host = host;
        this.payload = result;
        this.token = token;
        this.dialog = dialog;
        this.forceRefresh = forceRefresh;
        this.threshold = threshold;
    }

    public BalanceCheckTask(ImeiCheckFragment host, Context appContext, int token, CardDialog dialog,
                     boolean forceRefresh, int threshold) {
        phase = 0;
        this.host = host;
        this.payload = appContext;
        this.token = token;
        this.dialog = dialog;
        this.forceRefresh = forceRefresh;
        this.threshold = threshold;
    }

    @Override
    public final void run() {
        switch (phase) {
            case 0: {
                // Worker logic: load the result, then hand it to the UI thread
                Context appContext = (Context) payload;
                CopyAction result = UiUtils.fetchStatus(appContext, 8000);
                // The follow-up reuses token, dialog, forceRefresh and threshold unchanged, so the
                // UI hop compares the token captured when the check began.
                host.mainHandler.post(new BalanceCheckTask(host, token, dialog,
                        result, forceRefresh, threshold));
                return;
            }
            default: {
                // UI logic
                CopyAction result = (CopyAction) payload;
                Activity activity = host.getActivity();
                // A detached fragment or a missing activity drops the result with no effect.
                if (host.isAttached() && activity != null) {
                    ErrorCode code = result.code;
                    if (code == ErrorCode.LOGIN_REQUIRED || code == ErrorCode.SESSION_EXPIRED) {
                        dialog.dismiss();
                        // Clear the host's reference only if it still points at this dialog, so a
                        // newer dialog opened meanwhile stays in place.
                        if (host.cardDialog == dialog) host.cardDialog = null;
                        host.persistState(true);
                    } else {
                        if (code == ErrorCode.NONE) {
                            // This is recorded before the token check, so a superseded successful
                            // check still updates the time.
                            host.lastChargeTime = SystemClock.uptimeMillis();
                        }
                        if (token != host.chargeCounter) return;
                        Dialog shown = dialog.dialog;
                        if (shown == null || !shown.isShowing()) return;
                        int count = forceRefresh
                                ? PrefsStore.getStoredInt(activity)
                                : PrefsStore.getStoredCount(activity);
                        dialog.updateValue(3, ImeiCheckFragment.formatNumber(count));
                        dialog.updateValue(4, ImeiCheckFragment.formatRemaining(count, threshold));
                        // The dialog stays busy while the count is below the threshold; for
                        // example, count 3 with threshold 5 is busy and count 5 is not.
                        dialog.setBusy(count < threshold);
                        dialog.setStatus(code == ErrorCode.NONE ? "" : host.getStringSafe(R.string.confirm_balance_offline_note), false);
                        dialog.locked = false;
                        dialog.updatePositiveState();
                    }
                }
                return;
            }
        }
    }
}
