/*
 * Shows the account email state in AccountFragment views when a ParsedResult arrives. Run as a
 * SimpleAction, it clears the cached results and the fragment status. onResult picks one of three
 * states from detail and verified, and each state has its own text, button label and click action.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import com.alnoren.checker.R;

public final class EmailStateUpdater implements ResultCallback, SimpleAction {

    public final AccountFragment fragment;
    public final Activity activity;

    public EmailStateUpdater(AccountFragment f, Activity activity) {
        this.fragment = f;
        this.activity = activity;
    }

    @Override
    public void onResult(ParsedResult state) {
        // The views belong to the fragment, so nothing is touched once it is detached.
        if (!fragment.isAdded()) return;
        if (!state.success) {
            if (fragment.isAdded()) fragment.emailStateView.setText(fragment.getString(R.string.email_state_unknown));
            return;
        }

        if (fragment.emailView != null && !state.detail.isEmpty()) {
            fragment.emailView.setText(state.detail);
        }
        final int labelRes;
        // An empty detail is checked before verified, so an empty address always reads as missing.
        if (state.detail.isEmpty()) {
            fragment.emailStateView.setText(fragment.getString(R.string.email_state_missing));
            fragment.emailStateView.setTextColor(-14262);
            labelRes = R.string.email_btn_add;
        } else if (!state.verified) {
            fragment.emailStateView.setText(fragment.getString(R.string.email_state_unverified, state.detail));
            fragment.emailStateView.setTextColor(-14262);
            labelRes = R.string.email_btn_verify;
        } else {
            fragment.emailStateView.setText(fragment.getString(R.string.email_state_verified, state.detail));
            fragment.emailStateView.setTextColor(-12789109);
            labelRes = R.string.email_btn_change;
        }
        if (fragment.emailButton != null) {
            fragment.emailButton.setText(fragment.getString(labelRes));
            fragment.emailButton.setVisibility(View.VISIBLE);
            // The action is empty when the address is verified; otherwise it is the address, which
            // is itself empty in the missing state.
            String action = state.verified ? "" : state.detail;
            fragment.emailButton.setOnClickListener(new ClickAction(fragment, activity, action));
        }
    }

    @Override
    public void run() {
        // The cache is cleared through the application context whether or not the fragment is
        // attached; only the status reset needs isAdded.
        ResultCache.clear(activity.getApplicationContext());
        if (fragment.isAdded()) fragment.setStatus("");
    }
}
