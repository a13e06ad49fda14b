package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.alnoren.checker.feature.home.MainActivity;

public final class DialogClickAction implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final int actionId;

    public DialogClickAction(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (actionId) {
            case 0:
                MainActivity.callSuperBackPressed(activity);
                break;

            default:
                Context appCtx = activity.getApplicationContext();
                // The stored id is read first and handed to a background task
                String uid = PrefsStore.getStoredId(appCtx);
                new Thread(new ActionTask(appCtx, uid, 1)).start();
                PrefsStore.migrateSettings(appCtx);
                ColorContrastHelper.INSTANCE.cancelReminders(appCtx);
                ResultCache.clearPrefs(appCtx);
                activity.redirectToLogin();
                break;
        }
    }
}
