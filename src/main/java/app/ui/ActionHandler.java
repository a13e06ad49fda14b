package app.ui;

/**
 * Holder passed to listeners and tasks; kind selects the role. Kind 2: progress sink of the batch run by the
 * BatchController in target (posts the run's events to the UI thread). Other kinds only carry target.
 */
public final class ActionHandler {
    public final int kind;
    public final Object target;
    public final Object controller;
    public final Object result;
    public final Object activity;

    public ActionHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
        this.controller = target;
        this.result = target;
        this.activity = target;
    }

    /** The server refused the account: the batch stops and the locked dialog opens. */
    public final void onLicenseError() {
        BatchController c = (BatchController) target;
        c.finishing = true;
        c.handler.post(new TextDispatchRunnable(this, null, 6));
    }

    /** A batch (order) was accepted or found running on the server: show its number and start the timer. */
    public final void onOrderStarted(int total, String orderId, boolean resumed) {
        BatchController c = (BatchController) target;
        c.totalCount = total;
        c.handler.post(new TextDispatchRunnable(this, orderId, resumed ? 5 : 7));
    }
}
