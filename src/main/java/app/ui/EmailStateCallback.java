/*
 * Updates AccountFragment's email area from a fetched RemoteConfig and, as a plain callback,
 * clears the cached prefs. onResult reads the address from config.link and the verified flag from
 * config.dismissible, then sets the state text, its colour, and the button's label and click
 * handler. run clears the ResultCache prefs and empties the status.
 */
package app.ui;

import android.app.Activity;
import android.widget.TextView;

import com.alnoren.checker.R;

public final class EmailStateCallback implements ResultListener, Callback {
    public final AccountFragment fragment;
    public final Activity activity;

    public EmailStateCallback(AccountFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    /**
     * Prefs are cleared even when the fragment is detached; only the status reset needs it added.
     */
    @Override
    public final void run() {
        AccountFragment lfFragment = this.fragment;
        ResultCache.clearPrefs(this.activity.getApplicationContext());
        if (lfFragment.isAdded()) {
            lfFragment.setStatus("");
        }
    }

    @Override
    public final void onResult(RemoteConfig config) {
        AccountFragment fragment = this.fragment;
        // A disabled config shows the unknown state, and a detached fragment gets no update at
        // all.
        if (!fragment.isAdded() || !config.enabled) {
            if (fragment.isAdded()) {
                fragment.emailStateView.setText(fragment.getString(R.string.email_state_unknown));
            }
            return;
        }
        String email = config.link;
        boolean verified = config.dismissible;
        if (fragment.emailView != null && !email.isEmpty()) {
            fragment.emailView.setText(email);
        }
        int dlgId; int btnId;
        // An empty address takes precedence over the verified flag, giving the missing state and
        // the add button.
        if (email.isEmpty()) {
            dlgId = R.string.email_state_missing;
            fragment.emailStateView.setText(fragment.getString(dlgId));
            fragment.emailStateView.setTextColor(UiHelper.warningColor);
            btnId = R.string.email_btn_add;
        } else if (verified) {
            dlgId = R.string.email_state_verified;
            fragment.emailStateView.setText(fragment.getString(dlgId, email));
            fragment.emailStateView.setTextColor(UiHelper.successColor);
            btnId = R.string.email_btn_change;
        } else {
            dlgId = R.string.email_state_unverified;
            fragment.emailStateView.setText(fragment.getString(dlgId, email));
            fragment.emailStateView.setTextColor(UiHelper.warningColor);
            btnId = R.string.email_btn_verify;
        }
        TextView btn = fragment.emailButton;
        if (btn != null) {
            btn.setText(fragment.getString(btnId));
            btn.setVisibility(android.view.View.VISIBLE);
            // Verified addresses and empty ones give the listener an empty hint; an unverified
            // address passes itself.
            String hint = verified ? "" : email;
            btn.setOnClickListener(new EmailOrCopyClickListener(fragment, this.activity, hint));
        }
    }
}
