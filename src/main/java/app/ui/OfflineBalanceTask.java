/*
 * Two-stage task that refreshes the balance in a ResultFragment's confirm-charge CardDialog. The
 * Context constructor builds mode 0, which fetches a status and posts a mode-1 copy holding the
 * resulting CopyAction to the fragment's main handler. Mode 1 closes the dialog and persists state
 * on login or session errors, and ignores results whose requestId no longer matches nextRequestId.
 * It may restart confirmCharge when service params change the charge mode; otherwise it fills the
 * dialog's price, total, balance and remaining fields.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.alnoren.checker.R;

public final class OfflineBalanceTask implements Runnable {
    public final int mode;
    public final ResultFragment owner;
    /**
     * Holds a Context in mode 0 and the fetched CopyAction in mode 1; the mode decides which cast
     * run applies.
     */
    public final Object target;
    public final int requestId;
    public final CardDialog dialog;
    public final boolean reverse;
    public final int rate;
    public final Runnable onDone;
    public final boolean animate;

    public OfflineBalanceTask(ResultFragment owner, int requestId, CardDialog dialog, CopyAction client, boolean reverse, int rate, Runnable onDone, boolean animate) {
        this.mode = 1;
        this.owner = owner;
        this.requestId = requestId;
        this.dialog = dialog;
        this.target = client;
        this.reverse = reverse;
        this.rate = rate;
        this.onDone = onDone;
        this.animate = animate;
    }

    public OfflineBalanceTask(ResultFragment owner, Context context, int requestId, CardDialog dialog, boolean reverse, int rate, Runnable onDone, boolean animate) {
        this.mode = 0;
        this.owner = owner;
        this.target = context;
        this.requestId = requestId;
        this.dialog = dialog;
        this.reverse = reverse;
        this.rate = rate;
        this.onDone = onDone;
        this.animate = animate;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Context context = (Context) target;
                UiUtils.ensureInitialized(context);
                CopyAction client = UiUtils.fetchStatus(context, 8000);
                // The other fields are carried over unchanged, so the mode-1 run checks the same
                // request id and dialog.
                owner.mainHandler.post(new OfflineBalanceTask(owner, requestId, dialog, client, reverse, rate, onDone, animate));
                break;
            }
            default: {
                CopyAction client = (CopyAction) target;
                Activity activity = owner.getActivity();
                // If the fragment is detached or has no activity, the result is dropped without
                // touching the dialog.
                if (owner.isAttached() && activity != null) {
                    // Login-required and session-expired codes close the dialog, clear
                    // confirmDialog if it still points at it, and call persistState(true) instead
                    // of showing a balance.
                    if (client.code == ErrorCode.LOGIN_REQUIRED || client.code == ErrorCode.SESSION_EXPIRED) {
                        dialog.dismiss();
                        if (owner.confirmDialog == dialog) {
                            owner.confirmDialog = null;
                        }
                        owner.persistState(true);
                        break;
                    }
                    // lastChargeTime is recorded on success before the staleness check, so it is
                    // updated even when the dialog is no longer shown.
                    if (client.code == ErrorCode.NONE) {
                        owner.lastChargeTime = SystemClock.uptimeMillis();
                    }
                    // A newer request id, or a dialog that is gone or hidden, makes this result
                    // stale.
                    if (requestId != owner.nextRequestId || dialog.dialog == null || !dialog.dialog.isShowing()) {
                        break;
                    }
                    ServiceParams params = UiHelper.findServiceParams(activity, owner.args.title);
                    int rate = this.rate;
                    // timeoutMillis is stored as accentColor and maxAgeSeconds as goldCoins, each
                    // defaulting to 0 when null.
                    if (params != null && (params.timeoutMillis != null || params.maxAgeSeconds != null)) {
                        int accent = params.timeoutMillis != null ? params.timeoutMillis : 0;
                        int gold = params.maxAgeSeconds != null ? params.maxAgeSeconds : 0;
                        // True when whether gold is positive differs from the mode the task began
                        // with. For example, gold 5 with this.reverse false gives true.
                        boolean reverse = gold > 0 != this.reverse;
                        owner.accentColor = accent;
                        owner.goldCoins = gold;
                        // Only with animate set does that change close this dialog and rerun
                        // confirmCharge, passing false as its last argument.
                        if (reverse && animate) {
                            dialog.dismiss();
                            if (owner.confirmDialog == dialog) {
                                owner.confirmDialog = null;
                            }
                            owner.confirmCharge(rate, onDone, false);
                            break;
                        }
                    }
                    // The total is the per-item coins times rate. For example, 5 coins at rate 3
                    // give 15.
                    int totalAmount = owner.computeTotalCoins() * rate;
                    dialog.setValueText(1, UiHelper.formatNumber(owner.computeTotalCoins()) + " " + owner.getCurrencyName());
                    dialog.setValueText(2, UiHelper.formatNumber(totalAmount));
                    // The balance comes from CheckPrefs' counter when goldCoins is positive,
                    // otherwise from its int value.
                    int coins = owner.goldCoins > 0 ? CheckPrefs.readIntCounter(activity) : CheckPrefs.readIntValue(activity);
                    dialog.setValueText(3, UiHelper.formatNumber(coins));
                    dialog.setValueText(4, ResultFragment.remainingLabel(coins, totalAmount));
                    // Loading is set when the balance is below the total.
                    dialog.setLoading(coins < totalAmount);
                    // Any code other than NONE shows the offline-balance note; success clears the
                    // status text.
                    dialog.setStatus(client.code == ErrorCode.NONE ? "" : owner.getStringSafe(R.string.confirm_balance_offline_note), false);
                    // busy is cleared before refreshConfirmState, so the confirm state is
                    // recomputed with the dialog idle.
                    dialog.busy = false;
                    dialog.refreshConfirmState();
                }
                break;
            }
        }
    }
}
