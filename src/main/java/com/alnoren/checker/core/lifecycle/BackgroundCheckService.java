package com.alnoren.checker.core.lifecycle;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

import app.ui.CharsetMode;
import app.ui.NotificationHelper;
import app.ui.Notifier;
import app.ui.StringDecryptor;

/**
 * Foreground service that shows the progress of a running background check.
 */
public class BackgroundCheckService extends Service {

    public static final String channelId =
            StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
    public static final String doneChannelId =
            StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});

    // Progress shown in the ongoing notification.
    public static volatile int progress = 0;
    public static volatile int max = 0;

    /** True while the service is in the foreground. */
    public static volatile boolean running = false;

    /** Owner token of the last caller of start() (null = none). */
    public static volatile Object owner = null;

    /**
     * Starts the foreground service and records the owner that started it.
     */
    public static void start(Context ctx, Notifier newOwner) {
        owner = newOwner;
        try {
            Intent i = new Intent(ctx, BackgroundCheckService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.startService(ctx, i);
            } else {
                ctx.startService(i);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops the foreground service unless a different owner has taken it over since.
     */
    public static void stop(Context ctx, Object requester) {
        Object current = owner;
        if (current != null && current != requester) return;
        owner = null;
        try {
            ctx.stopService(new Intent(ctx, BackgroundCheckService.class));
        } catch (Exception e) {
        }
    }

    /**
     * Creates the notification channel with the given importance on API 26+ if it does not exist yet.
     */
    public static void ensureChannel(Context ctx, String id, int nameRes, int importance) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        try {
            NotificationManager nm = (NotificationManager)
                    ctx.getSystemService(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
            if (nm == null) return;
            if (nm.getNotificationChannel(id) == null) {
                NotificationHelper.noop();
                NotificationChannel ch = NotificationHelper.createChannelWithImportance(
                        id, ctx.getString(nameRes), importance);
                nm.createNotificationChannel(ch);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts a separate notification when a check finishes; it stays visible after the service stops.
     *
     * @param title  notification title
     * @param body   notification text
     */
    public static void showDoneNotification(Context ctx, String title, String body) {
        try {
            ensureChannel(ctx, doneChannelId, R.string.bg_check_done_channel_name,
                    NotificationManager.IMPORTANCE_HIGH);

            Intent notifIntent = new Intent(ctx, MainActivity.class);
            notifIntent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pi = PendingIntent.getActivity(ctx, 0, notifIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                            : PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder nb;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharsetMode.noop();
                nb = NotificationHelper.createBuilder(ctx, doneChannelId);
            } else {
                nb = new Notification.Builder(ctx);
            }
            nb.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(new Notification.BigTextStyle().bigText(body))
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .setPriority(Notification.PRIORITY_HIGH);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                String permission = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
                if (ctx.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                    return;
            }
            NotificationManager nm = (NotificationManager)
                    ctx.getSystemService(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
            if (nm != null) nm.notify(9002, nb.build());
        } catch (Exception e) {
        }
    }

    // ── Service lifecycle ────────────────────────────────────────────────────────

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        ensureChannel(this, channelId, R.string.bg_check_channel_name, NotificationManager.IMPORTANCE_LOW);

        running = true;

        startForeground(9001, buildNotification(this));
        return START_NOT_STICKY;
    }


    @Override
    public final void onDestroy() {
        running = false;
        super.onDestroy();
        NotificationManager nm = (NotificationManager)
                getSystemService(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
        if (nm != null) nm.cancel(9001);
    }

    @Override
    public final IBinder onBind(Intent intent) { return null; }

    // ── Notification builder ──────────────────────────────────────────────────────

    public static Notification buildNotification(Context ctx) {
        Notification.Builder nb;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharsetMode.noop();
            nb = NotificationHelper.createBuilder(ctx, channelId);
        } else {
            @SuppressWarnings("deprecation")
            Notification.Builder legacy = new Notification.Builder(ctx);
            nb = legacy;
        }
        nb.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(ctx.getString(R.string.bg_check_notif_title))
                .setOngoing(true)
                .setOnlyAlertOnce(true);

        // Tap to bring the app back to foreground
        Intent open = new Intent(ctx, MainActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        @SuppressWarnings("deprecation")
        int piFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, open, piFlags);
        @SuppressWarnings("deprecation")
        Notification.Builder legacyNb = nb.setContentIntent(pi).setPriority(Notification.PRIORITY_LOW);
        nb = legacyNb;

        // Determinate progress when the total is known, indeterminate otherwise.
        int total = max;
        if (total > 0) {
            int safeProg = Math.min(Math.max(0, progress), total);
            int percent = (int)((long) safeProg * 100L / total);
            nb.setProgress(total, safeProg, false)
                    .setContentText(ctx.getString(R.string.bg_check_notif_progress_template,
                            safeProg, total, percent));
        } else {
            nb.setProgress(0, 0, true)
                    .setContentText(ctx.getString(R.string.bg_check_notif_text));
        }
        return nb.build();
    }
}
