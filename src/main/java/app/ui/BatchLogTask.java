package app.ui;

import android.app.Activity;
import android.os.Handler;

import com.alnoren.checker.R;

import java.util.ArrayList;

/**
 * Loads the stored results of a finished batch (view-only service screen). Kind 3 runs off the UI thread
 * (request = the screen's CheckRequest holder); kind 4 shows the rows, or the error, on the UI thread.
 */
public final class BatchLogTask implements Runnable {
    public final CheckRequest request;
    public final Activity activity;
    public final String batchName;
    public final Object result;
    public final int kind;

    public BatchLogTask(CheckRequest request, Activity activity, String batchName, Object result, int kind) {
        this.request = request;
        this.activity = activity;
        this.batchName = batchName;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 3) {
            Object loaded;
            try {
                loaded = ApiClient.fetchSerialized(activity, batchName);
            } catch (Exception e) {
                loaded = e;
            }
            ((Handler) request.fields).post(new BatchLogTask(request, activity, batchName, loaded, 4));
            return;
        }
        BatchController bc = (BatchController) request.pattern;
        if (!((ImeiCheckFragment) bc.gate).isAttached()) return;
        ResultViews panel = (ResultViews) request.format;
        if (result instanceof Exception) {
            String message = ((Exception) result).getMessage();
            panel.setStatusText(message == null || message.isEmpty()
                    ? request.formatString(R.string.dyn_error_check_failed) : message);
            return;
        }
        bc.batch.summary = batchName;
        bc.updateBatchHeader(batchName, false);
        for (DeviceRecord row : (ArrayList<DeviceRecord>) result) {
            String body = row.description == null ? "" : row.description;
            if (row.address != null && !row.address.isEmpty()) body = body + "\n" + row.address;
            bc.recordEntry(row.title, body, UiHelper.colorForLabel(row.name), row.name);
        }
        bc.batch.enabled = bc.batch.enabled || !((ArrayList) result).isEmpty();
        panel.setStatusText(request.formatString(R.string.dyn_batch_log_ready));
        bc.onCheckFinished(activity);
    }
}
