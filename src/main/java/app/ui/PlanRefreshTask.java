/*
 * Two-phase plan refresh for an account dialog. State 0 calls Api.createTarget with the context
 * and posts a state-1 copy of itself, holding the returned target, to the fragment's main handler.
 * State 1 reads the target's PlanState and then does one of three things: it reloads plans from
 * PrefsStore into the dialog, shows a stale note, or dismisses the dialog and redirects to login.
 * Only index 0 of results and selection is written, so the caller's arrays see the new values.
 */
package app.ui;

import android.content.Context;

import com.alnoren.checker.R;

import java.util.List;

public final class PlanRefreshTask implements Runnable {
    public final int state;
    public final AccountFragment fragment;
    public final int requestId;
    public final CardDialog dialogHolder;
    /**
     * Holds the ViewTarget in state 1 and the Context in state 0.
     */
    public final Object payload;
    public final List[] results;
    public final String[] labels;
    public final int[] selection;

    public PlanRefreshTask(AccountFragment fragment, int requestId, CardDialog dialogHolder, ViewTarget result, List[] results, String[] labels, int[] selection) {
        this.state = 1;
        this.fragment = fragment;
        this.requestId = requestId;
        this.dialogHolder = dialogHolder;
        this.payload = result;
        this.results = results;
        this.labels = labels;
        this.selection = selection;
    }

    public PlanRefreshTask(AccountFragment fragment, Context ctx, int requestId, CardDialog dialogHolder, List[] results, String[] labels, int[] selection) {
        this.state = 0;
        this.fragment = fragment;
        this.payload = ctx;
        this.requestId = requestId;
        this.dialogHolder = dialogHolder;
        this.results = results;
        this.labels = labels;
        this.selection = selection;
    }

    @Override
    public void run() {
        ViewTarget target;
        switch (state) {
            case 1:
                target = (ViewTarget) payload;
                // A detached fragment or a missing activity ends the task with no change.
                if (fragment.isAdded() && fragment.getActivity() != null) {
                    PlanState planState = (PlanState) target.state;
                    // LOADING or ERROR leads straight to the login redirect, before the request id
                    // is even checked.
                    if (planState == PlanState.LOADING || planState == PlanState.ERROR) {
                        if (dialogHolder.dialog != null && dialogHolder.dialog.isShowing()) {
                            dialogHolder.dismiss();
                        }
                        fragment.planPanel = null;
                        ((BaseActivity) fragment.getActivity()).redirectToLogin();
                        return;
                    } else if (requestId != fragment.destroyCount) {
                        return;
                    } else {
                        // Nothing is updated if the dialog was closed in the meantime.
                        if (dialogHolder.dialog == null || !dialogHolder.dialog.isShowing()) {
                            return;
                        }
                        int ordinal = ((PlanState) target.state).ordinal();
                        // Ordinal 0 reloads the stored amount and plan list into index 0 of
                        // selection and results, fills the dialog, clears the status and
                        // re-enables the positive action.
                        if (ordinal == 0) {
                            selection[0] = PrefsStore.getStoredInt(fragment.getActivity());
                            results[0] = Item.parseList(PrefsStore.getRawValue(fragment.getActivity()));
                            dialogHolder.updateValue(1, UiHelper.formatAmount(selection[0]));
                            fragment.showPlans(selection[0], dialogHolder, results[0], labels);
                            dialogHolder.setStatus("", false);
                            dialogHolder.locked = false;
                            dialogHolder.updatePositiveState();
                            fragment.refreshInfo();
                            return;
                        }
                        // Ordinals other than 0, 2 and 3 keep the dialog open with a stale-plans
                        // note and unlock it.
                        if (ordinal != 2 && ordinal != 3) {
                            dialogHolder.setStatus(fragment.getString(R.string.renew_plans_stale_note), false);
                            dialogHolder.locked = false;
                            dialogHolder.updatePositiveState();
                            return;
                        }
                        // Ordinals 2 and 3 close the dialog and redirect as the LOADING and ERROR
                        // case does. The dialog is known to be showing here, so dismiss is called
                        // without a check.
                        dialogHolder.dismiss();
                        fragment.planPanel = null;
                        ((BaseActivity) fragment.getActivity()).redirectToLogin();
                        return;
                    }
                } else {
                    return;
                }
            default:
                Context ctx = (Context) payload;
                // The state-1 task reuses the same requestId, dialog and arrays, so its staleness
                // check compares against the id captured when this task was created.
                fragment.mainHandler.post(new PlanRefreshTask(fragment, requestId, dialogHolder, Api.createTarget(ctx, 8000), results, labels, selection));
                return;
        }
    }
}
