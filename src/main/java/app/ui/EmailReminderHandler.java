/*
 * Acts both as a request source and as the result listener that decides whether to show the
 * reminder. As the source, its fetch calls ApiClient.fetchConfig with the activity and e-mail for
 * every type value. DialogClickListener uses it as the source of its resend request.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.alnoren.checker.R;

import org.json.JSONException;

/**
 * Fetches the e-mail state of the account and, when a reminder is due, shows the reminder
 * dialog with "add now" and "later" buttons.
 */
public final class EmailReminderHandler implements JsonSource, ResultListener {

    public final int type;
    public final Activity activity;
    public final String email;

    public EmailReminderHandler(Activity activity, String email, int type) {
        this.type = type;
        this.activity = activity;
        this.email = email;
    }

    @Override
    public final void onResult(RemoteConfig result) {
        final String verifyUrl = result.link;
        // The dialog appears only when enabled is true and dismissible is false. Any other
        // combination returns without showing anything.
        if (!result.enabled || result.dismissible) return;

        // An empty link selects the generic text; otherwise the link is formatted into the
        // unverified text.
        String message = verifyUrl.isEmpty()
                ? activity.getString(R.string.email_reminder_message)
                : activity.getString(R.string.email_reminder_unverified, verifyUrl);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.email_reminder_title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.email_reminder_add_now, new EmailReminderClickListener(activity, verifyUrl, 0))
                .setNegativeButton(R.string.email_reminder_later, new EmailReminderClickListener(activity, email, 1))
                .show();
    }

    @Override
    public final RemoteConfig fetch() throws JSONException, CancelledException {
        switch (type) {
            case 0: return ApiClient.fetchConfig(activity, email);
            default: return ApiClient.fetchConfig(activity, email);
        }
    }
}
