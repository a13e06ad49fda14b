/*
 * Keeps the background check service's progress counters and its ongoing notification up to date,
 * and delivers a finished check either as a toast or as a result notification. The three flags
 * track this helper's part in a check, and showResult and reset both clear them and ask the
 * service to stop if this helper owns it.
 */
package app.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.Toast;

import com.alnoren.checker.core.lifecycle.BackgroundCheckService;

/**
 * Coordinates background check notifications and result delivery.
 */
public final class AlertHelper {

    public boolean isBusy;
    public boolean isPending;
    public boolean isDone;

    public static void postStatusNotification(Context context, int finished, int total) {
        String channelId = BackgroundCheckService.CHANNEL_ID;
        // The counters are stored, clamped at zero, even when the service is not running, so a
        // later notification starts from the latest values; for example, -3 finished is stored as
        // 0.
        BackgroundCheckService.progress = Math.max(0, finished);
        BackgroundCheckService.maxProgress = Math.max(0, total);
        if (!BackgroundCheckService.running || context == null) return;
        try {
            Context appCtx = context.getApplicationContext();
            NotificationManager nm = (NotificationManager) appCtx.getSystemService(
                Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
            // The fixed id 9001 makes each call replace the same notification instead of adding
            // another; any exception is swallowed so a notification failure never reaches the
            // caller.
            if (nm != null) nm.notify(9001,
                BackgroundCheckService.buildOngoingNotification(appCtx));
        } catch (Exception ignored) {}
    }

    public final void showResult(Context context, String summary, String statusMessage) {
        isBusy = false;
        isPending = false;
        if (context != null) {
            // While BaseActivity.startedCount is positive the result appears as a toast; otherwise
            // it goes into a notification.
            if (BaseActivity.startedCount > 0) {
                Toast.makeText(context, statusMessage, Toast.LENGTH_LONG).show();
            } else {
                BackgroundCheckService.showResultNotification(context, summary, statusMessage);
            }
            BackgroundCheckService.stopIfOwner(context, this);
        }
        isDone = false;
    }

    public final void reset(Context context) {
        isBusy = false;
        isPending = false;
        if (context != null) BackgroundCheckService.stopIfOwner(context, this);
        isDone = false;
    }
}
