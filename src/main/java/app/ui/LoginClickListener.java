/*
 * Handles two login-screen clicks chosen by actionId. Value 0 opens a forgot-password dialog that
 * asks for an email. Any other value attempts login, either at once or after a countdown whose
 * length grows with failed attempts.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.login.LoginActivity;

public final class LoginClickListener implements View.OnClickListener {
    public final int actionId;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0 -> {
                DialogViewHelper helper = new DialogViewHelper(activity,
                        activity.getString(R.string.forgot_message));
                EditText emailInput = helper.addInputField(33, 120,
                        activity.getString(R.string.email_hint));
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.forgot_title)
                        .setView((LinearLayout) helper.container)
                        .setPositiveButton(R.string.email_btn_send_code, null)
                        .setNegativeButton(R.string.btn_cancel, null)
                        .create();
                // Set before show() so it runs when the dialog first appears. It also receives a
                // LoginMessageTask with action 0, which clears the password field.
                dialog.setOnShowListener(new DialogShowListener(dialog, emailInput, helper, activity, new LoginMessageTask(activity, 0), 1));
                dialog.show();
            }
            default -> {
                // Delay is 2^failedAttempts seconds, capped at 30. One failure gives 2 s, four
                // give 16 s, five or more give 30 s, and zero logs in immediately.
                int backoffSeconds = activity.failedAttempts == 0 ? 0
                        : Math.min((int) Math.pow(2.0, activity.failedAttempts), 30);
                if (backoffSeconds <= 0) {
                    activity.attemptLogin();
                } else {
                    // The button stays disabled until LoginLockoutTimer.onFinish re-enables it.
                    activity.loginButton.setEnabled(false);
                    activity.showError(activity.getString(R.string.wait_seconds_msg, backoffSeconds));
                    // CountDownTimer takes milliseconds, so 16 s becomes 16000.
                    activity.timer = new LoginLockoutTimer(activity, backoffSeconds * 1000L);
                    activity.timer.start();
                }
            }
        }
    }
}
