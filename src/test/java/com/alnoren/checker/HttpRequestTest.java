package com.alnoren.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alnoren.checker.app.AppInitializer;
import com.alnoren.checker.feature.home.MainActivity;
import com.alnoren.checker.feature.login.LoginActivity;

import app.ui.ActionTask;
import app.ui.Api;
import app.ui.ApiClient;
import app.ui.BackgroundTask;
import app.ui.CopyAction;
import app.ui.HttpsRequests;
import app.ui.LicenseException;
import app.ui.PrefsStore;
import app.ui.StringCrypto;
import app.ui.UiUtils;

/** Server calls on a host without the server: each ends in its caller's error path, never with an Error. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    static final String KEY_BLOB = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff"
            + "0f1e2d3c4b5a69788796a5b4c3d2e1f00f1e2d3c4b5a69788796a5b4c3d2e1f0";

    final AppInitializer app = (AppInitializer) RuntimeEnvironment.getApplication();

    @After
    public void forgetKeys() {
        StringCrypto.sSessionKey = null;
        StringCrypto.sXorKey = null;
        StringCrypto.sXorEnabled = false;
    }

    // After sign-in the history sync (BackgroundTask 1, started by the sign-in screen) asks the server for the last
    // 50 checks. With the session key restored the request gets past ensureInitialized, fails before anything is
    // sent, and ends in the task's own catch: no Error escapes and the sign-in is kept (only a 401 drops it).
    @Test
    public void historySyncAfterSignInFailsQuietlyAndKeepsTheSession() {
        app.getSharedPreferences(Api.keyBlobPrefs, 0).edit().putString(Api.keyBlobKey, KEY_BLOB).commit();
        app.onCreate();
        assertNotNull(StringCrypto.sSessionKey);
        PrefsStore.putRawValue(app, "u1");

        new BackgroundTask(app, 1).run();

        assertEquals(0, ApiClient.getLastResponseCode());
        assertEquals("u1", PrefsStore.getStoredId(app));
    }

    // Connections only go to the expected (hidden) scheme and host: with the hidden strings empty, every URL is refused.
    @Test
    public void connectionsAreRefusedWhileTheSchemeIsHidden() {
        assertThrows(IOException.class, () -> HttpsRequests.openConnection(1000, "https://example.com/check"));
    }

    // A refused session (the client's 401 -> LicenseException) on the status check of an open screen (ActionTask 8)
    // takes the user back to sign-in: BaseActivity.onSessionExpired says so and clears the task.
    @Test
    public void refusedSessionOnHomeGoesBackToSignIn() {
        PrefsStore.putRawValue(app, "u1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        new ActionTask(activity, new CopyAction(UiUtils.errorCodeOf(new LicenseException("")), null, ""), 8).run();

        assertEquals(app.getString(R.string.error_session_expired_default), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }
}
