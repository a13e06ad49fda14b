/*
 * A Runnable whose action depends on kind; only kind 1 does anything, and every other kind is a
 * no-op.
 */
package app.ui;

import android.content.Context;

/** Runs on the UI thread when a BatchController's batch run has ended (kind 1). */
public final class ControllerRunnable implements Runnable {
    public final Object owner;
    public final Object context;
    public final int kind;

    public ControllerRunnable(Object owner, Object context, int kind) {
        this.owner = owner;
        this.context = context;
        this.kind = kind;
    }

    public ControllerRunnable(Object owner, int kind) {
        this(owner, null, kind);
    }

    @Override
    public final void run() {
        if (kind == 1) {
            BatchController c = (BatchController) owner;
            // onCheckFinished runs while batch.running is still true, and the flag is cleared only
            // after the callback returns.
            c.onCheckFinished((Context) context);
            c.batch.running = false;
        }
    }
}
