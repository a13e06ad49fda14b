/*
 * Receives a RemoteConfig whose label is the message and whose enabled flag means success. In
 * every case it first resets the submit button with false. On success, type 0 closes the dialog,
 * toasts the message and runs the optional follow-up. The other type saves the profile, starts a
 * LoginCheckTask on a new thread with the session token, then passes the profile to handleUpdate.
 * Failures keep the dialog open and show the message in the panel.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.Toast;

import com.alnoren.checker.feature.login.LoginActivity;

/**
 * Handles the server result of a dialog's submit button. Type 0 shows the returned message
 * and runs an optional follow-up; any other type completes a login with the stored profile.
 */
public final class DialogResultHandler implements ResultListener {

    public final int type;
    public final StatusPanel helper;
    public final Button button;
    public final AlertDialog dialog;
    public final Object context;
    public final Object payload;

    public DialogResultHandler(StatusPanel helper, Button button, AlertDialog dialog, Object context, Object payload, int type) {
        this.type = type;
        this.helper = helper;
        this.button = button;
        this.dialog = dialog;
        this.context = context;
        this.payload = payload;
    }

    @Override
    public final void onResult(RemoteConfig result) {
        String message = result.label;
        boolean success = result.enabled;
        switch (type) {
            case 0:
                final Activity context0 = (Activity) context;
                final Runnable target0 = (Runnable) payload;
                helper.updateButtonState(button, false);

            if (success) {
                    dialog.dismiss();
                    Toast.makeText(context0, message, Toast.LENGTH_LONG).show();

                    // A null follow-up is allowed and is simply skipped.
                    if (target0 != null) {
                        target0.run();
                    }
                } else {
                    helper.setMessage(message, false);
                }
                break;
            default:
                // Here context holds a RenewalTask whose host, email and context fields carry, in
                // that order, the LoginActivity, the ProfileData and the e-mail string. The
                // payload is the session token.
                RenewalTask listener0 = (RenewalTask) context;
                String token0 = (String) payload;
                helper.updateButtonState(button, false);
            if (success) {
                    dialog.dismiss();
                    LoginActivity activity = (LoginActivity) listener0.host;
                    ProfileData data0 = (ProfileData) listener0.email;
                    String email0 = (String) listener0.context;

                    // The profile is saved before the check thread starts and before handleUpdate
                    // runs.
                    activity.saveProfile(data0);
                    Context appContext = activity.getApplicationContext();
                    String sessionToken = token0;
                    // The thread receives the application context rather than the activity itself.
                    LoginCheckTask task = new LoginCheckTask(1, appContext, email0, sessionToken);
                    byte[] nameBytes = {};
                    String threadName = Decryptor.fogger.decrypt(nameBytes, new byte[]{});
                    new Thread(task, threadName).start();
                    activity.handleUpdate(data0);
                } else {
                    // Unlike type 0, an empty message falls back to the network error code instead
                    // of leaving the panel message blank.
                    if (!message.isEmpty()) {
                        helper.setMessage(message, false);
                    } else {
                        helper.showErrorCode(ClickEvent.NETWORK);
                    }
                }

            break;
        }
    }
}
