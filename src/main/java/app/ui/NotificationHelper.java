/*
 * Static wrappers for Android framework calls available from API level 26 onward: channel-aware
 * notification builders, notification channels, starting a foreground service, and uniform
 * autosizing of button text.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.Button;

public abstract class NotificationHelper {
    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel createChannel(String id, String name) {
        // Uses high importance; createChannelWithImportance takes any other level.
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void startService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static NotificationChannel createChannelWithImportance(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static void setUniformTextSize(Button button) {
        // Text scales between 10 and 14 sp in 1 sp steps.
        button.setAutoSizeTextTypeUniformWithConfiguration(10, 14, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    public static void noop() {}
}
