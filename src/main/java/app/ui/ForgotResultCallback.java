/*
 * Handles the answer to a forgot-password request: the button state is reset first. An enabled
 * result closes the form dialog and shows config.label in a confirmation, while any other result
 * shows config.label in the status panel.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.login.LoginActivity;

public final class ForgotResultCallback implements ResultListener {
    public final AlertDialog dialog;
    public final Button button;
    public final StatusPanel presenter;
    public final Activity activity;
    public final PendingRequest loginRef;
    public final String email;
    public final String password;

    public ForgotResultCallback(StatusPanel statusPanel, Button button, AlertDialog alertDialog, Activity activity, PendingRequest pendingRequest, String email, String password) {
        this.presenter = statusPanel;
        this.button = button;
        this.dialog = alertDialog;
        this.activity = activity;
        this.loginRef = pendingRequest;
        this.email = email;
        this.password = password;
    }

    @Override
    public final void onResult(RemoteConfig config) {
        StatusPanel statusPanel = this.presenter;
        // Runs before branching, so both outcomes leave the button in the same state.
        statusPanel.updateButtonState(this.button, false);
        if (config.enabled) {
            this.dialog.dismiss();
            new AlertDialog.Builder(this.activity).setTitle(R.string.forgot_done_title).setMessage(config.label).setPositiveButton(R.string.btn_close, null).show();
            PendingRequest pendingRequest = this.loginRef;
            // loginRef may be null, which skips the login follow-up; otherwise its target must be
            // a LoginActivity or the cast fails.
            if (pendingRequest != null) {
                LoginActivity loginActivity = (LoginActivity) pendingRequest.target;
                loginActivity.passwordInput.setText("");
                Context applicationContext = loginActivity.getApplicationContext();
                String email = this.email;
                String password = this.password;
                // The password field is cleared first, and a LoginCheckTask in mode 0 runs on a
                // new thread with the application context and the stored email and password, not
                // the activity.
                LoginCheckTask loginCheckTask = new LoginCheckTask(0, applicationContext, email, password);
                byte[] data = new byte[0];
                byte[] key = new byte[0];
                new Thread(loginCheckTask, Decryptor.fogger.decrypt(data, key)).start();
            }
        }
        else {
            statusPanel.setMessage(config.label, false);
        }
    }
}
