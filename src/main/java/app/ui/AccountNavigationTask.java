package app.ui;

import com.alnoren.checker.feature.home.MainActivity;

public final class AccountNavigationTask implements SimpleAction {

    public final MainActivity activity;
    public final int actionId;

    public AccountNavigationTask(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (actionId) {
            case 0:
                activity.showFragment(new AccountFragment(), "account");
                break;

            default:
                activity.showFragment(new AccountFragment(), "account");
                break;
        }
    }
}
