package app.ui;

public final class ReportTask implements Runnable {
    public final ResultCallback handler;
    public final String tag;
    public final int sessionId;
    public final boolean silent;
    public final long timestamp;

    public ReportTask(ResultCallback handler, String tag, int sessionId, boolean silent, long timestamp) {
        this.handler = handler;
        this.tag = tag;
        this.sessionId = sessionId;
        this.silent = silent;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        ResultCallback handler = this.handler;
        if (((ControllerOwner) ((ScanController) handler.target).owner).isAttached()) {
            ScanController controller = (ScanController) handler.target;
            String tag = this.tag;
            int sessionId = this.sessionId;
            boolean silent = this.silent;
            controller.startBatch(tag, sessionId, silent, timestamp);
            if (!silent) {
                ScanController current = (ScanController) handler.target;
                if (!current.batch.session.active) {
                    current.views.showCounts(sessionId, 0, 0, 0, 0);
                }
            }
        }
    }
}
