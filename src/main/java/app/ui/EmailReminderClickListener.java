/*
 * Handles the buttons of an email reminder. Action 0 opens the add-email dialog with no follow-up.
 * Any other action saves a timestamp in the app's private preferences.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

public final class EmailReminderClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Activity activity;
    public final String key;

    public EmailReminderClickListener(Activity a, String k, int action) {
        this.action = action;
        this.activity = a;
        this.key = k;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        switch (action) {
            case 0:
                EmailDialogs.showAddEmailDialog(activity, key, null);
                break;

            // The preference key is a hidden prefix followed by key, so each key stores its own
            // time.
            default:
                // Stores a time one week from now
                activity.getSharedPreferences(Prefs.name, Activity.MODE_PRIVATE)
                        .edit().putLong(FogHolder.fog.decrypt(new byte[]{},
                                new byte[]{}) + (key), System.currentTimeMillis() + 604_800_000L).apply();
                break;
        }
    }
}
