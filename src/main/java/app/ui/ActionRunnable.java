package app.ui;

import android.content.Context;

public final class ActionRunnable implements Runnable {
    public final int action;
    public final ScanController owner;
    public final Context context;

    public ActionRunnable(ScanController owner, Context context, int action) {
        this.action = action;
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                ScanController owner = this.owner;
                Context context = this.context;
                owner.onCheckFinished(context);
                break;
            }
            default: {
                ScanController owner = this.owner;
                Context context = this.context;
                owner.onCheckFinished(context);
                break;
            }
        }
    }
}
