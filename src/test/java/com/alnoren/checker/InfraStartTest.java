package com.alnoren.checker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import com.alnoren.checker.app.AppInitializer;

import java.security.NoSuchAlgorithmException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.Api;
import app.ui.ColorContrastHelper;
import app.ui.ApiClient;
import app.ui.RemoteConfigLoader;
import app.ui.SecurePrefs;
import app.ui.StringCrypto;
import app.ui.TaskGroup;
import app.ui.UiHelper;

/** The application's start: the stored key blob, the storage migration, the listener and receiver it sets. */
@RunWith(RobolectricTestRunner.class)
public class InfraStartTest {
    static final String SESSION = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff";
    static final String XOR = "0f1e2d3c4b5a69788796a5b4c3d2e1f00f1e2d3c4b5a69788796a5b4c3d2e1f0";

    final AppInitializer app = (AppInitializer) RuntimeEnvironment.getApplication();

    @After
    public void forgetKeys() {
        StringCrypto.sSessionKey = null;
        StringCrypto.sXorKey = null;
        StringCrypto.sXorEnabled = false;
    }

    SharedPreferences configPrefs() {
        return app.getSharedPreferences(RemoteConfigLoader.rootKey, 0);
    }

    /** Waits for onCreate's migration thread to end. */
    static void awaitMigration() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("storage-key-migration".equals(t.getName())) t.join(5000);
        }
    }

    @Test
    public void startSetsContextListenerAndReceiver() {
        assertEquals(app, SecurePrefs.appContext);
        assertEquals(ColorContrastHelper.INSTANCE, ApiClient.listener);
        assertEquals("com.alnoren.checker.feature.orders.OrdersCheckReceiver", UiHelper.listLoader.getName());
        assertNull("no blob stored: no session key", StringCrypto.sSessionKey);
    }

    @Test
    public void startUpWorkOpensTheServerGate() throws Exception {
        awaitMigration();
        assertEquals(0, TaskGroup.latch.getCount());
    }

    @Test
    public void storedKeyBlobIsRestoredAtStart() throws Exception {
        app.getSharedPreferences(Api.keyBlobPrefs, 0).edit().putString(Api.keyBlobKey, SESSION + XOR).commit();
        app.onCreate();
        awaitMigration();
        assertEquals(SESSION, StringCrypto.sSessionKey);
        assertArrayEquals(Api.hexToBytes(XOR), StringCrypto.sXorKey);
        assertTrue(StringCrypto.sXorEnabled);
        // The cipher's transformation is a hidden string (empty here): encrypting ends in its error.
        try {
            StringCrypto.encrypt("secret");
            fail("hidden transformation must not resolve");
        } catch (NoSuchAlgorithmException expected) {
        }
    }

    @Test
    public void damagedBlobLeavesNoKey() throws Exception {
        app.getSharedPreferences(Api.keyBlobPrefs, 0).edit().putString(Api.keyBlobKey, SESSION).commit();
        app.onCreate();
        awaitMigration();
        assertNull(StringCrypto.sSessionKey);
        app.getSharedPreferences(Api.keyBlobPrefs, 0).edit().putString(Api.keyBlobKey, SESSION + XOR.replace('f', 'x')).commit();
        app.onCreate();
        awaitMigration();
        assertNull(StringCrypto.sSessionKey);
        assertNull(StringCrypto.sXorKey);
    }

    @Test
    public void migrationLeavesStoredValuesWhenPrefixAndCipherAreHidden() throws Exception {
        app.getSharedPreferences(Api.keyBlobPrefs, 0).edit().putString(Api.keyBlobKey, SESSION + XOR).commit();
        configPrefs().edit().putString(RemoteConfigLoader.secondKey, "bGVnYWN5").commit();
        app.onCreate();
        awaitMigration();
        // The encrypted-value prefix is a hidden string (empty here), so every stored value reads as
        // already migrated and stays as it is; the cipher's transformation is hidden too, so encrypting
        // gives null (SecurePrefs' error path) and reading gives null rather than the raw text.
        assertEquals("bGVnYWN5", configPrefs().getString(RemoteConfigLoader.secondKey, null));
        assertNull(SecurePrefs.encrypt("{\"a\":1}"));
        assertNull(SecurePrefs.decrypt("bGVnYWN5"));
    }
}
