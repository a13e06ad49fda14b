/*
 * Reports check progress and completion through BackgroundCheckService. showNotification stores
 * clamped progress counters in the service's static fields and, while the service runs, reposts
 * its notification. showMessage shows the final text as a toast when an activity is started, or as
 * a completion notification otherwise. It then stops the service and clears this instance's flags.
 */
package app.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.Toast;

import com.alnoren.checker.core.lifecycle.BackgroundCheckService;

public final class Notifier {
    public boolean busy;
    public boolean cancelled;
    public boolean finished;

    public static void showNotification(Context ctx, int done, int total) {
        // The counters are stored even when the service is stopped or ctx is null, and negative
        // values become 0: done = -3 stores 0.
        BackgroundCheckService.progress = Math.max(0, done);
        BackgroundCheckService.max = Math.max(0, total);
        if (!BackgroundCheckService.running || ctx == null) {
            return;
        }
        try {
            Context app = ctx.getApplicationContext();
            NotificationManager manager = (NotificationManager) app.getSystemService(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
            if (manager != null) {
                // The fixed id 9001 makes each call replace the previous progress notification
                // instead of adding another.
                manager.notify(9001, BackgroundCheckService.buildNotification(app));
            }
        } catch (Exception ignored) {
        }
    }

    public final void showMessage(Context ctx, String body, String contentText) {
        this.finished = false;
        this.cancelled = false;
        if (ctx != null) {
            // A positive BaseActivity.startedCount is taken to mean a toast can be seen; otherwise
            // the text goes to a notification.
            boolean app = BaseActivity.startedCount > 0;
            if (app) {
                Toast.makeText(ctx, contentText, Toast.LENGTH_LONG).show();
            } else {
                BackgroundCheckService.showDoneNotification(ctx, body, contentText);
            }
            BackgroundCheckService.stop(ctx, this);
        }
        // busy is cleared even when ctx is null, although the service is then not stopped.
        this.busy = false;
    }
}
