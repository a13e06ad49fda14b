package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.login.LoginActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base activity: wraps the context through {@link LocaleHelper}, styles the
 * system bars, counts started activities and can send the user to the login
 * screen.
 */
public abstract class BaseActivity extends Activity {

    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public AlertDialog loadingDialog;
    // The one "app incompatible" dialog, so a second answer does not stack another.
    public Dialog errorDialog;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applyLanguage(base));
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Dark status and navigation bars with light status bar icons;
        // any failure leaves the theme defaults.
        try {
            UiHelper.applyWindowInsets(getWindow().getDecorView());
            Window w = getWindow();
            w.setStatusBarColor(UiHelper.BACKGROUND);
            w.setNavigationBarColor(UiHelper.BACKGROUND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = w.getDecorView();
                decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                        & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } catch (Throwable ignored) {}
    }

    public void onReady() {}

    // The server refused the stored session (ApiClient.submitDevice drops it on a 401): say so, then back to sign-in.
    public void onSessionExpired() {
        Toast.makeText(this, getString(R.string.error_session_expired_default), Toast.LENGTH_LONG).show();
        redirectToLogin();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        backgroundExecutor.shutdownNow();
    }

    // Number of started activities across the whole app.
    public static int startedCount;
    public static long lastSeenTime;
    public static String lastStatus = "";

    @Override
    public final void onStart() {
        super.onStart();
        startedCount++;
    }

    @Override
    public final void onStop() {
        super.onStop();
        startedCount = Math.max(0, startedCount - 1);
    }

    public final void redirectToLogin() {
        if (this instanceof LoginActivity) return;
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (UiHelper.shouldAnimate(this)) {
            overridePendingTransition(R.anim.screen_enter, R.anim.screen_exit);
        }
        finish();
    }
}
