/*
 * Runs after a load attempt ends and decides what the screen does next. A flagged, non-cancelled
 * response first deletes the stored batch id. Exactly one branch follows: cancelled, detached,
 * retry-wait or final display. The retry branch posts a FilterTask to the controller's handler
 * after five seconds, and gives up with an error once attempt reaches 4.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnoren.checker.R;
import com.alnoren.checker.core.lifecycle.BackgroundCheckService;
import com.alnoren.checker.feature.home.MainActivity;

import java.util.Map;

public final class ResultUpdateTask implements Runnable {
    public final CheckResultController owner;
    public final Map params;
    public final String requestKey;
    public final int attempt;
    public final CheckResponse response;
    /**
     * True when the run was cancelled; this skips the stored-id cleanup and takes the first
     * branch.
     */
    public final boolean cancelled;
    /**
     * Forces the retry branch even when the response does not report a duplicate in progress.
     */
    public final boolean allowRetry;

    public ResultUpdateTask(CheckResultController owner,
                            Map params,
                            String requestKey,
                            int attempt,
                            CheckResponse response,
                            boolean cancelled,
                            boolean allowRetry) {
        this.owner = owner;
        this.params = params;
        this.requestKey = requestKey;
        this.attempt = attempt;
        this.response = response;
        this.cancelled = cancelled;
        this.allowRetry = allowRetry;
    }

    @Override
    public final void run() {
        CheckResultController controller = owner;
        Activity activity = controller.activity;
        boolean cancelled = this.cancelled;

        if (!cancelled && response != null && response.flagged) {
            PrefsStore.removeTaggedValue(activity, controller.buildResultKey());
            // Only a task for the current batch clears the in-memory id, so a stale task cannot
            // wipe a newer run's batch.
            if (requestKey.equals(controller.currentBatchId)) {
                controller.currentBatchId = null;
                controller.currentRequestKey = null;
            }
        }

        Notifier backgroundState = controller.backgroundState;
        ElapsedTimer batchTimer = controller.batchTimer;
        SessionHandle lifecycle = controller.lifecycle;

        // A cancel stops the timer, clears the flags, stops the service if it finished, and saves
        // the fragment state with persistState(true).
        if (cancelled) {
            batchTimer.stop(-1);
            backgroundState.busy = false;
            backgroundState.cancelled = false;
            if (backgroundState.finished && activity != null) {
                BackgroundCheckService.stop(activity, backgroundState);
                backgroundState.finished = false;
            }
            ((ImeiCheckFragment) lifecycle).persistState(true);
        } else if (!((ImeiCheckFragment) lifecycle).isAttached()) {
            // The timer is halted by setting its flags and removing the pending tick, so it stops
            // posting updates after the fragment detached.
            batchTimer.stopped = true;
            batchTimer.running = false;
            batchTimer.handler.removeCallbacks(batchTimer.tickRunnable);
            backgroundState.busy = false;
            backgroundState.cancelled = false;
        } else if (allowRetry || (response != null
                && !response.flagged
                && "duplicate_in_progress".equals(response.errMsg))) {
            // The same request is still running on the server: wait and ask again a few times.
            int nextAttempt = attempt;
            View progressView = controller.progressBar;
            // A retry is scheduled only while attempt is below 4. The FilterTask gets the same
            // attempt value; a task arriving with 4 or more shows the history error instead.
            if (nextAttempt < 4) {
                if (((ImeiCheckFragment) lifecycle).isAttached()) {
                    progressView.setVisibility(View.VISIBLE);
                    ViewGroup resultContainer = controller.resultContainer;
                    resultContainer.removeAllViews();
                    String message = controller.getStringOrEmpty(R.string.dyn_notice_waiting_replay);
                    int accentColor = UiHelper.accentColor;
                    TextView text = controller.createResultText(accentColor, message);
                    text.setText(UiHelper.spannableText(message));
                    text.setTypeface(Typeface.DEFAULT);
                    text.setTextSize(14);
                    UiHelper.addIcon(text, R.drawable.ic_el_hourglass, accentColor, 18, 10);
                    resultContainer.addView(text);
                }
                // Waits 5000 ms before asking again.
                controller.handler.postDelayed(
                        new FilterTask(controller, requestKey, params, nextAttempt, 2),
                        5000L);
            } else {
                batchTimer.stop(-1);
                try {
                    progressView.setVisibility(View.GONE);
                    String errorMessage = controller.getStringOrEmpty(R.string.dyn_error_result_in_history);
                    controller.showError(errorMessage);
                    // The finally block makes restoreAfterResume run even if showing the error
                    // throws.
                    controller.finishCheck(errorMessage, false);
                } finally {
                    ((ImeiCheckFragment) lifecycle).restoreAfterResume();
                }
            }
            // Both retry paths return here; the give-up path has already called
            // restoreAfterResume.
            return;
        } else {
            // A final answer always ends the in-memory batch, whether or not the response was
            // flagged.
            controller.currentBatchId = null;
            controller.currentRequestKey = null;
            batchTimer.stop(-1);

            try {
                // The finally block runs restoreAfterResume and refreshes user info on a
                // non-finishing MainActivity even if rendering throws.
                controller.showResponse(response);
            } finally {
                ((ImeiCheckFragment) lifecycle).restoreAfterResume();

                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    if (!mainActivity.isFinishing()) {
                        mainActivity.refreshUserInfo();
                    }
                }
            }
            // Returns so only the cancelled and detached branches reach the trailing
            // restoreAfterResume.
            return;
        }

        ((ImeiCheckFragment) lifecycle).restoreAfterResume();
    }
}
