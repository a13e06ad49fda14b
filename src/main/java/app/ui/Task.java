/*
 * Runnable for AccountFragment: mode 0 marks the email state unknown if the fragment is still
 * added, and any other mode opens the email prompt.
 */
package app.ui;

import com.alnoren.checker.R;

public final class Task implements Runnable {

    public final AccountFragment fragment;
    public final int mode;

    public Task(AccountFragment f, int mode) {
        this.fragment = f;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // getString needs the fragment attached to its host, hence the isAdded guard.
                if (fragment.isAdded()) {
                    fragment.emailStateView.setText(fragment.getString(R.string.email_state_unknown));
                }
                break;
            }
            default: {
                fragment.showEmailPrompt();
                break;
            }
        }
    }
}
