/*
 * Resets a button and shows the localized network error in a StatusPanel. DialogClickListener
 * wraps it in a PendingRequest, so it runs whenever the resend request reports any error code.
 */
package app.ui;

import android.app.Activity;
import android.widget.Button;

import com.alnoren.checker.R;

/**
 * Re-enables the button and shows the network error message in the panel.
 */
public final class NetworkErrorTask implements Runnable {

    public final int type;
    public final StatusPanel helper;
    public final Button button;
    public final Activity context;

    public NetworkErrorTask(StatusPanel helper, Button button, Activity context, int type) {
        this.type = type;
        this.helper = helper;
        this.button = button;
        this.context = context;
    }

    @Override
    public final void run() {
        // All three branches take the same two steps, so the type value changes nothing here.
        switch (type) {
            case 0:
                // The button is reset with false, matching the result handlers that finish a
                // request.
                helper.updateButtonState(button, false);
            helper.setMessage(context.getString(R.string.email_network_error), false);
            break;
            case 1:
                helper.updateButtonState(button, false);
                helper.setMessage(context.getString(R.string.email_network_error), false);
                break;
            default:
                helper.updateButtonState(button, false);
                helper.setMessage(context.getString(R.string.email_network_error), false);
                break;
        }
    }
}
