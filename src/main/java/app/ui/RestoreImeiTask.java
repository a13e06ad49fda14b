package app.ui;

import android.content.Context;

/** Resumes following a batch of this service that the server is still running (its id is kept in OrderStore). */
public final class RestoreImeiTask implements Runnable {
    public final BatchController controller;
    public final String savedId;
    public final Context context;

    public RestoreImeiTask(BatchController controller, String savedId, Context context) {
        this.controller = controller;
        this.savedId = savedId;
        this.context = context;
    }

    @Override
    public final void run() {
        ImeiCheckFragment fragment = (ImeiCheckFragment) controller.gate;
        if (!fragment.isAttached() || controller.batch.running || savedId == null || savedId.isEmpty()) return;
        // An empty input makes the batch task look up the saved batch id and follow it
        fragment.startCheck("", fragment.batchForm.collectValues());
    }
}
