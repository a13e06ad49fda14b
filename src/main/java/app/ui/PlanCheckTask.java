package app.ui;

import android.app.Dialog;
import android.content.Context;

import com.alnoren.checker.R;

import java.util.ArrayList;
import java.util.List;

public final class PlanCheckTask implements Runnable {
    public final List[] resultLists;
    public final String[] resultNames;
    public final int[] resultCodes;
    public final Object payload;
    public final CardDialog callback;
    public final int requestCode;
    public final AccountFragment host;
    public final int stage;

    // Fetch task
    public PlanCheckTask( AccountFragment host, Context context, int requestCode,
                    CardDialog dialog,
                    List[] mListResult, String[] mStringResult,
                    int[] mInt) {
        this.stage = 0;
        this.host = host;
        this.payload = context;
        this.requestCode = requestCode;
        this.callback = dialog;
        this.resultLists = mListResult;
        this.resultNames = mStringResult;
        this.resultCodes = mInt;
    }

    // Result task — runs on mainHandler
    public PlanCheckTask( AccountFragment host, int requestCode,
                    CardDialog dialog, CopyAction rawResult,
                    List[] mListResult, String[] mStringResult,
                    int[] mInt) {
        this.stage = 1;
        this.host = host;
        this.requestCode = requestCode;
        this.callback = dialog;
        this.payload = rawResult;
        this.resultLists = mListResult;
        this.resultNames = mStringResult;
        this.resultCodes = mInt;
    }

    @Override
    public final void run() {
        switch (stage) {
            case 0: {
                // Fetch task
                Context context = (Context) payload;
                CopyAction result = UiUtils.loadPlanState(context, 8000);
                // Hand the raw result back through the host's handler.
                host.mainHandler.post(new PlanCheckTask(host, requestCode, callback, result,
                        resultLists, resultNames, resultCodes));
                break;
            }
            default: {
                // Result task — runs on mainHandler
                CopyAction result = (CopyAction) payload;
                if (host.isAdded() && host.getActivity() != null) {
                    ErrorCode status = (ErrorCode) result.status;
                    if (status != ErrorCode.LOGIN_REQUIRED && status != ErrorCode.SESSION_EXPIRED) {
                        int currentCount = host.destroyCount;
                        int i = requestCode;
                        // Only act on the result of the latest request.
                        if (i == currentCount) {
                            Dialog dialog = callback.dialog;
                            if (dialog != null && dialog.isShowing()) {
                                int ordinal = ((ErrorCode) result.status).ordinal();
                                if (ordinal != 0) {
                                    if (ordinal != 2 && ordinal != 3) {
                                        // Keep the plans on screen but show a note
                                        // that they may be out of date.
                                        callback.setStatus(host.getString(R.string.renew_plans_stale_note), false);
                                        callback.busy = false;
                                        callback.refreshConfirmState();
                                    } else {
                                        callback.dismiss();
                                        host.renewDialog = null;
                                        ((BaseActivity) host.getActivity()).redirectToLogin();
                                    }
                                } else {
                                    // Re-read the stored values and re-render
                                    // the dialog from them.
                                    int counter = CheckPrefs.readIntCounter(host.getActivity());
                                    resultCodes[0] = counter;
                                    ArrayList list = ConfigEntry.parseList(CheckPrefs.readActivityValue(host.getActivity()));
                                    resultLists[0] = list;
                                    callback.setValueText(1, UiHelper.formatCoins(resultCodes[0]));
                                    host.showPlans(resultCodes[0], callback, resultLists[0], resultNames);
                                    // Clear the loading state.
                                    callback.setStatus("", false);
                                    callback.busy = false;
                                    callback.refreshConfirmState();
                                    host.refreshInfo();
                                }
                            }
                        }
                    } else {
                        Dialog dialog = callback.dialog;
                        if (dialog != null && dialog.isShowing()) {
                            callback.dismiss();
                        }
                        host.renewDialog = null;
                        ((BaseActivity) host.getActivity()).redirectToLogin();
                    }
                }
                break;
            }
        }
    }
}
