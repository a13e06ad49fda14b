/*
 * Three jobs share one Runnable, chosen by mode. Mode 0 filters search entries against a query and
 * posts the matches back as a MultiStepTask in mode 1. Mode 1 appends a log line to a batch
 * controller and debounces its update task. Any other mode either starts the next LoadTask for the
 * current batch or stops the batch timer and restores the fragment.
 */
package app.ui;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FilterTask implements Runnable {
    public final int mode;
    public final Object owner;
    public final String query;
    /**
     * Holds a List, a String or a Map depending on mode.
     */
    public final Object items;
    /**
     * Generation token in mode 0 and log depth in mode 1; otherwise the value whose successor goes
     * to the next LoadTask.
     */
    public final int token;

    public FilterTask(Object owner, String query, Object items, int token, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.query = query;
        this.items = items;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                {
                    MessageListPresenter owner = (MessageListPresenter) this.owner;
                    List items = (List) this.items;
                    int token = this.token;
                    String query = this.query;
                    owner.getClass();
                    ArrayList list = new ArrayList<>();
                    for (SearchEntry entry : (List<SearchEntry>) items) {
                        // Checked for each entry, so a newer filter or reload aborts the scan
                        // without posting stale matches.
                        if (token != owner.generation) {
                            return;
                        }
                        if (UiHelper.matchesQuery(entry.searchText(), query)) {
                            list.add(entry);
                        }
                    }
                    // Mode 1 of MultiStepTask stores the match count and loads the list on the
                    // handler's thread, again only while the token still matches.
                    owner.handler.post(new MultiStepTask(owner, token, list, 1));
                    return;
                }
            case 1:
                {
                    ActionHandler handler = (ActionHandler) this.owner;
                    String text = (String) this.items;
                    if (((ImeiCheckFragment) ((BatchController) handler.target).gate).isAttached()) {
                        BatchController batch = (BatchController) handler.target;
                        int defaultLimit = UiHelper.defaultLimit;
                        byte[] emptyBytes = {};
                        String s = StringDecryptor.fog.decrypt(emptyBytes, new byte[]{});
                        batch.appendLog(this.query, text, defaultLimit, s);
                        ScanHistory history = batch.batch.sink;
                        history.getClass();
                        // Negative tokens clamp to zero, so -3 gives depth 0.
                        history.depth = Math.max(0, this.token);
                        BatchController batchController = (BatchController) handler.target;
                        if (batchController.batch.sink.enabled) {
                            RunnableTask updateTask = batchController.updateTask;
                            Handler uiHandler = batchController.handler;
                            // Removing before posting debounces the update: several appends within
                            // 120 ms leave a single update run, 120 ms after the last one.
                            uiHandler.removeCallbacks(updateTask);
                            uiHandler.postDelayed(updateTask, 120L);
                        }
                    }
                    return;
                }
            default:
                {
                    CheckResultController controller = (CheckResultController) this.owner;
                    Map results = (Map) this.items;
                    ImeiCheckFragment fragment = (ImeiCheckFragment) controller.lifecycle;
                    if (fragment.isAttached()) {
                        String batchId = controller.currentBatchId;
                        String query = this.query;
                        // Continues only while this task still belongs to the current batch, and a
                        // null currentBatchId never matches. A token of 2 hands 3 to the next
                        // LoadTask.
                        if (query.equals(batchId)) {
                            int next = this.token + 1;
                            LoadTask task = new LoadTask(controller, controller.activity, results, query, next);
                            controller.executor.execute(task);
                            return;
                        }
                    }
                    // Reached when the fragment is detached or the batch has changed. The timer
                    // stops with -1 and the fragment is restored.
                    controller.batchTimer.stop(-1L);
                    fragment.restoreAfterResume();
                    return;
                }
        }
    }

    /**
     * Filtering constructor; always sets mode 0.
     */
    public FilterTask(MessageListPresenter owner, ArrayList items, int token, String query) {
        mode = 0;
        this.owner = owner;
        this.items = items;
        this.token = token;
        this.query = query;
    }
}
