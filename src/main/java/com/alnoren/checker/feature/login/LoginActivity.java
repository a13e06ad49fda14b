/*
 * Sign-in screen. It reads username and password, and runs sign-in and stored-session checks as
 * tasks on the activity's background executor, disabling the form while they run. Failures come
 * back through onLoginFailed, which re-enables the form and shows a message. After a successful
 * sign-in, handleUpdate saves or clears the remembered credentials, stores the session, and then
 * follows the data's label: start the home work, show a blocking update dialog, or show an
 * optional one.
 */
package com.alnoren.checker.feature.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

import java.util.concurrent.ExecutorService;

import app.ui.AccountInfo;
import app.ui.ActionTask;
import app.ui.AppSettingsClickListener;
import app.ui.BackgroundTask;
import app.ui.BaseActivity;
import app.ui.ChangeWatcher;
import app.ui.CheckPrefs;
import app.ui.ColorContrastHelper;
import app.ui.DialogShowListener;
import app.ui.ForgotClickListener;
import app.ui.LanguageChoiceListener;
import app.ui.LoginCheckTask;
import app.ui.LoginLockoutTimer;
import app.ui.LoginStepTask;
import app.ui.PrefsStore;
import app.ui.ProfileData;
import app.ui.UiHelper;

/** Sign-in screen: where the app lands while no user is stored. */
public final class LoginActivity extends BaseActivity {
    // The app's version, sent with the sign-in request.
    public static String defaultVersion = "";

    /**
     * Both executor fields name the same backgroundExecutor, so tasks sent through either share
     * that one executor.
     */
    public final ExecutorService executor = backgroundExecutor;
    public final ExecutorService executor2 = backgroundExecutor;
    /**
     * Both handler fields name the same mainHandler.
     */
    public final Handler mainHandler2 = mainHandler;
    public final Handler handler = mainHandler;

    public EditText usernameInput;
    public EditText passwordInput;
    public CompoundButton rememberCheckBox;
    public Button loginButton;
    public TextView errorText;
    public View progressBar;
    public TextView forgotLink;

    /**
     * Counts failures reported through onLoginFailed; nothing in this class resets it.
     */
    public int failedAttempts;
    /**
     * Both timers are cancelled in onDestroy if they were set.
     */
    public LoginLockoutTimer timer;
    public CountDownTimer countDownTimer;
    /**
     * Records whether remembering was chosen at the last successful sign-in that had data.active
     * false.
     */
    public boolean credentialsSaved;
    /**
     * The trimmed username of the last attempt, later handed to LoginCheckTask when credentials
     * are remembered.
     */
    public String currentUsername = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        usernameInput = findViewById(R.id.etLoginUsername);
        passwordInput = findViewById(R.id.etLoginPassword);
        rememberCheckBox = findViewById(R.id.cbLoginRemember);
        loginButton = findViewById(R.id.btnLogin);
        errorText = findViewById(R.id.tvLoginError);
        progressBar = findViewById(R.id.pbLogin);
        forgotLink = findViewById(R.id.tvForgotPassword);
        // If the package lookup fails, defaultVersion keeps its previous value, initially empty.
        // It is static, so later instances see it too.
        try {
            defaultVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {}

        // The button and the link share one listener class, told apart by the kind number.
        loginButton.setOnClickListener(new ForgotClickListener(this, 1));
        forgotLink.setOnClickListener(new ForgotClickListener(this, 0));
        passwordInput.addTextChangedListener(new ChangeWatcher(this, 5));
        executor.execute(new LoginStepTask(this, 0));
        // A stored session is checked with the server before the home screen opens.
        if (PrefsStore.hasStoredId(this)) {
            // The form is disabled before the stored-session check is queued, so no sign-in can be
            // submitted while it runs.
            setLoading(true);
            executor.execute(new LoginStepTask(this, 1));
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops their callbacks from reaching the views of a destroyed activity.
        if (timer != null) timer.cancel();
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    public final void attemptLogin() {
        // Only the username is trimmed: " ann " is sent as "ann", while the password is sent
        // exactly as typed.
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        currentUsername = username;
        // Clears any earlier error before the new attempt.
        errorText.setVisibility(View.GONE);
        setLoading(true);
        // A missing checkbox counts as not remembering.
        boolean remember = rememberCheckBox != null && rememberCheckBox.isChecked();
        executor.execute(new ActionTask(this, new AccountInfo(username, password, remember, defaultVersion), 12));
    }

    public final void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    // Called from background tasks: the failure is counted and the form comes back on the UI thread.
    public final void onLoginFailed(int resId) {
        // Views may only be touched on the UI thread, so the count, re-enabling and message all
        // run there. resId is a string resource.
        runOnUiThread(() -> {
            failedAttempts++;
            setLoading(false);
            showError(getString(resId));
        });
    }

    /**
     * Every input is disabled while loading. The checkbox is null-checked here; the other views
     * are not.
     */
    public final void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        usernameInput.setEnabled(!loading);
        passwordInput.setEnabled(!loading);
        if (rememberCheckBox != null) rememberCheckBox.setEnabled(!loading);
        forgotLink.setEnabled(!loading);
        loginButton.setEnabled(!loading);
    }

    public final void enableForm() {
        setLoading(false);
    }

    public final void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the sign-in screen, so Back from the home screen does not return to
        // it.
        finish();
    }

    public final void openMainScreen() {
        openMain();
    }

    // The signed-in session: its id is the stored id that the home screen and the logout call read.
    public final void saveProfile(ProfileData data) {
        PrefsStore.putRawValue(this, data.title);
    }

    /** After a successful sign-in: the remembered credentials, then the session, then the version gate. */
    public final void handleUpdate(ProfileData data) {
        // Credentials are saved or cleared only when data.active is false; otherwise the
        // remembered state is left unchanged.
        if (!data.active) {
            boolean remember = rememberCheckBox != null && rememberCheckBox.isChecked();
            if (remember) {
                // Saving runs on its own thread with the application context, using the password
                // as it is in the box at this moment.
                new Thread(new LoginCheckTask(1, getApplicationContext(), currentUsername,
                        passwordInput.getText().toString())).start();
            } else {
                CheckPrefs.clearValues(this);
            }
            credentialsSaved = remember;
        }
        saveProfile(data);
        String url = data.token;
        // Constant-first equals also handles a null label, which then falls through to the
        // optional dialog, as does any other value.
        if ("none".equals(data.label)) {
            executor2.execute(new LoginStepTask(this, 5));
            runStartupTask();
        } else if ("forced".equals(data.label)) {
            CheckPrefs.migrateLegacyState(this);
            ColorContrastHelper.INSTANCE.cancelReminders(this);
            // The positive button gets no listener here; DialogShowListener receives the dialog
            // and the url once it is shown.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_forced_update_title))
                    .setMessage(getString(R.string.dialog_update_message, data.extra, data.parentId))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.btn_update_now), null)
                    .create();
            // Together with setCancelable(false), neither Back nor a tap outside can dismiss the
            // forced dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnShowListener(new DialogShowListener(this, dialog, url));
            dialog.show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_optional_update_title))
                    .setMessage(getString(R.string.dialog_update_message, data.extra, data.parentId))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.btn_update_now), new LanguageChoiceListener(this, url, 1))
                    .setNegativeButton(getString(R.string.btn_update_later), new AppSettingsClickListener(this, 1))
                    .show();
        }
    }

    // Loads the first history page in the background once signed in.
    public final void runStartupTask() {
        // The application context keeps the thread from holding a reference to this activity.
        new Thread(new BackgroundTask(getApplicationContext(), 1)).start();
    }

    public final void openLink(String url) {
        // When openUrl reports that nothing could open the link, a short toast says so.
        if (!UiHelper.openUrl(this, url)) {
            Toast.makeText(this, getString(R.string.open_link_failed), Toast.LENGTH_SHORT).show();
        }
    }

    public final void showMessageDialog(String url) {
        openLink(url);
    }
}
