package app.ui;

import android.app.Activity;
import android.widget.Button;

import com.alnoren.checker.R;

public final class NetworkErrorNotifier implements Runnable {
    public final int mode;

    public final DialogViewHelper presenter;
    public final Button button;
    public final Activity activity;

    public NetworkErrorNotifier(DialogViewHelper presenter, Button button, Activity activity, int mode) {
        this.mode = mode;
        this.presenter = presenter;
        this.button = button;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                presenter.setButtonBusy(button, false);
                presenter.showError(activity.getString(R.string.email_network_error), false);
                break;
            case 1:
                presenter.setButtonBusy(button, false);
                presenter.showError(activity.getString(R.string.email_network_error), false);
                break;
            case 2:
                presenter.setButtonBusy(button, false);
                presenter.showError(activity.getString(R.string.email_network_error), false);
                break;
            case 3:
                presenter.setButtonBusy(button, false);
                presenter.showError(activity.getString(R.string.email_network_error), false);
                break;
            default:
                presenter.setButtonBusy(button, false);
                presenter.showError(activity.getString(R.string.email_network_error), false);
                break;
        }
    }
}
