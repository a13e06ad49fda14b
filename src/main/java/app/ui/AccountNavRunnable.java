/*
 * Callback that opens a new AccountFragment under the tag "account" on the MainActivity it was
 * built with.
 */
package app.ui;

import com.alnoren.checker.feature.home.MainActivity;

//두 케이스 모두 동일 동작: AccountFragment 표시
public final class AccountNavRunnable implements Callback {

    /**
     * Selects the branch in run(); 0 and every other value lead to the same fragment switch.
     */
    public final int kind;
    public final MainActivity activity;

    public AccountNavRunnable(MainActivity activity, int kind) {
        this.kind     = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                int zero = MainActivity.zeroValue;
                // A fresh AccountFragment is built on each run, so no fragment instance is reused
                // between runs.
                activity.showFragment(new AccountFragment(), "account");
                break;
            }
            default: {
                int zero = MainActivity.zeroValue;
                activity.showFragment(new AccountFragment(), "account");
                break;
            }
        }
    }
}
