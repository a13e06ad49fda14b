package com.alnoren.checker.app;

import android.app.Application;

import com.alnoren.checker.feature.orders.OrdersCheckReceiver;

import app.ui.Api;
import app.ui.ApiClient;
import app.ui.CryptoKeys;
import app.ui.ColorContrastHelper;
import app.ui.GuardedTask;
import app.ui.RunnableTask;
import app.ui.SecurePrefs;
import app.ui.StringCrypto;
import app.ui.TaskGroup;
import app.ui.UiHelper;

/**
 * Application entry point.
 */
public final class AppInitializer extends Application {

    public static final int stage = 0;

    @Override
    public final void onCreate() {
        super.onCreate();

        // Restore the stored 128-char key blob: the first half is the session key,
        // the second half is decoded into the XOR key.
        if (StringCrypto.sSessionKey == null) {
            try {
                String blob = Api.readKeyBlob(this);
                if (blob.length() == 128) {
                    // Both halves are decoded first, so a damaged blob leaves no half-set key.
                    byte[] xorKey = Api.hexToBytes(blob.substring(64, 128));
                    byte[] sharedKey = UiHelper.decodeSessionKey(blob.substring(0, 64));
                    StringCrypto.sSessionKey = blob.substring(0, 64);
                    StringCrypto.sXorKey =
                            xorKey;
                    StringCrypto.sXorEnabled = true;
                    CryptoKeys.key = sharedKey;
                }
            } catch (Throwable ignored) {}
        }

        SecurePrefs.appContext = getApplicationContext() != null ? getApplicationContext() : this;

        // Storage migration runs on a low-priority background thread to keep the main thread free;
        // it runs through GuardedTask, which opens TaskGroup's start-up gate once it has run.
        Thread migrationThread = new Thread(new GuardedTask(new TaskGroup(), new RunnableTask(this, 0), null), "storage-key-migration");
        migrationThread.setPriority(Thread.MIN_PRIORITY);
        migrationThread.start();

        ApiClient.listener = ColorContrastHelper.INSTANCE;

        UiHelper.listLoader = OrdersCheckReceiver.class;

    }
}
