/*
 * Handles clicks on the login screen in one of two ways, chosen by the mode given at construction.
 * Mode 0 builds a forgot-password dialog with an email field and passes the dialog, field, panel
 * and a PendingRequest to an EmailDialogShowListener that runs once the dialog is shown. Any other
 * mode logs in at once, or, after failed attempts, disables the login button, shows a wait message
 * and starts a LoginLockoutTimer for the wait, keeping it in the activity's countDownTimer field.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.login.LoginActivity;

public final class ForgotClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public ForgotClickListener(LoginActivity loginActivity, int i) {
        this.mode = i;
        this.activity = loginActivity;
    }

    public final int mode;

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        LoginActivity loginActivity = this.activity;
        switch (i) {
            case 0:
                PendingRequest pendingRequest = new PendingRequest(loginActivity);
                StatusPanel statusPanel = new StatusPanel(loginActivity, loginActivity.getString(R.string.forgot_message));
                EditText editTextCreateInputField = statusPanel.createInputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 120, loginActivity.getString(R.string.email_hint));
                // Both buttons get null listeners here; the positive one is wired later by the
                // show listener set next.
                AlertDialog alertDialogCreate = new AlertDialog.Builder(loginActivity).setTitle(R.string.forgot_title).setView(statusPanel.container).setPositiveButton(R.string.email_btn_send_code, null).setNegativeButton(R.string.btn_cancel, null).create();
                alertDialogCreate.setOnShowListener(new EmailDialogShowListener(alertDialogCreate, editTextCreateInputField, statusPanel, loginActivity, pendingRequest, 1));
                alertDialogCreate.show();
                return;
            default:
                // Exponential back-off after failed attempts, capped at 30 seconds
                int iMin = loginActivity.failedAttempts == 0 ? 0 : Math.min((int) Math.pow(2.0d, loginActivity.failedAttempts), 30);
                // Worked values: 1 failure waits 2 s, 3 failures wait 8 s, and 5 would be 32 and
                // is capped to 30. A negative count, where 2 to that power truncates to 0, also
                // skips the wait and logs in immediately.
                if (iMin <= 0) {
                    loginActivity.attemptLogin();
                    return;
                }
                // Disabling the button blocks new clicks during the wait. The timer receives the
                // wait in milliseconds, computed as a long.
                loginActivity.loginButton.setEnabled(false);
                loginActivity.showError(loginActivity.getString(R.string.wait_seconds_msg, new Object[]{UiHelper.formatSeconds((long) iMin)}));
                loginActivity.countDownTimer = new LoginLockoutTimer(loginActivity, iMin * 1000L).start();
                return;
        }
    }
}
