/*
 * Runnable carrying one login-screen action picked by number. It either clears the password, shows
 * one of three failure messages or opens the main screen. Actions 1 and 5 first do work and then
 * post a follow-up task to mainHandler2.
 */
package app.ui;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.login.LoginActivity;

public final class LoginMessageTask implements Runnable {
    public final int action;
    public final LoginActivity activity;

    public LoginMessageTask(LoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> activity.passwordInput.setText("");
            case 1 -> {
                final LoginActivity act = activity;
                // The copy action is fetched here, then passed to ActionTask 14 on mainHandler2.
                CopyAction hw = UiUtils.fetchCopyAction(act, 4000);
                act.mainHandler2.post(new ActionTask(act, hw, 14));
            }
            case 2 -> activity.onLoginFailed(R.string.error_response_processing);
            case 3 -> activity.onLoginFailed(R.string.error_app_incompatible);
            case 4 -> activity.onLoginFailed(R.string.error_connection_failed);
            case 5 -> {
                final LoginActivity act = activity;
                UiUtils.prepareSession(act);
                // Action 6 falls to the default branch, so the main screen opens only after the
                // session is prepared.
                act.mainHandler2.post(new LoginMessageTask(act, 6));
            }
            default -> activity.openMainScreen();
        }
    }
}
