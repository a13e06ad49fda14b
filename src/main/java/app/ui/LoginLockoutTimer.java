/*
 * Runs the login lockout in one-second ticks, showing the seconds left on the button and in the
 * error text. When time runs out, it restores the button, hides the error and retries login.
 */
package app.ui;

import android.os.CountDownTimer;
import android.view.View;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.login.LoginActivity;

public final class LoginLockoutTimer extends CountDownTimer {
    public final LoginActivity activity;

    public LoginLockoutTimer(LoginActivity activity, long millisInFuture) {
        super(millisInFuture, 1000L);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        LoginActivity act = activity;
        act.loginButton.setEnabled(true);
        act.loginButton.setText(act.getString(R.string.btn_login));
        act.errorText.setVisibility(View.GONE);
        act.attemptLogin();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Adding 1 keeps the display from reaching 0 while time remains. For example, 15400 ms
        // left shows 16.
        int seconds = (int) (millisUntilFinished / 1000) + 1;
        LoginActivity act = activity;
        act.loginButton.setText(act.getString(R.string.wait_seconds_short, seconds));
        act.showError(act.getString(R.string.security_delay_msg, seconds));
    }
}
