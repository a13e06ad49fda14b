package app.ui;

import android.app.AlertDialog;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

public final class ActivityAction implements Runnable {

    public final int actionId;
    public final MainActivity activity;

    public ActivityAction(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (actionId) {
            case 0:
                activity.runOnUiThread(new ActivityAction(activity, 1));
                break;
            case 1:
                activity.onReady();
                break;
            case 2:
                // Only refresh while the services tab is shown
                if ("services".equals(activity.currentFragmentTag)) {
                    activity.announcementsController.refreshText();
                }
                break;
            case 3:
                // Rebuild the services content while the activity is still alive
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (activity.servicesManager != null)
                        activity.servicesManager.buildContent();
                }
                break;
            default:
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.dialog_logout_title))
                        .setMessage(activity.getString(R.string.dialog_logout_message))
                        .setPositiveButton(activity.getString(R.string.btn_yes),
                                new DialogClickAction(activity, 1))
                        .setNegativeButton(activity.getString(R.string.btn_cancel), null)
                        .show();
                break;
        }
    }
}
