package app.ui;

import com.alnoren.checker.R;

public final class StateRefreshTask implements Runnable {
    public final int mode;
    public final AccountFragment target;

    public StateRefreshTask( AccountFragment target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                if (target.isAdded()) {
                    target.emailStateView.setText(target.getString(R.string.email_state_unknown));
                }
                break;
            }
            default:

                target.startLoader();
        }
    }
}
