package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.alnoren.checker.feature.home.MainActivity;
import com.alnoren.checker.feature.login.LoginActivity;

/**
 * Type 0 opens the app's system settings page; any other type runs the login screen's task.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {

    public final int type; // 0 = open app settings, otherwise = run login task
    public final Object owner;

    public DialogClickHandler(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        if (type != 0) {
            LoginActivity activity = (LoginActivity) owner;
            LoginStepTask task = new LoginStepTask(activity, 5);
            activity.executor.execute(task);
        } else {
            ActionHandler handler = (ActionHandler) owner;
            try {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + ((MainActivity) handler.activity).getPackageName()));
                ((MainActivity) handler.activity).startActivity(intent);
            } catch (Exception e) {
                // settings screen unavailable; ignore
            }
        }
    }
}
