/*
 * Wires the buttons of a change-password dialog once it is shown. The positive button validates
 * the three inputs and queues the change request on a background executor. The negative button
 * closes the dialog and runs the sign-out callback. Listeners are set in onShow because
 * AlertDialog's getButton gives the buttons only after showing, and a listener set directly on the
 * positive button keeps the dialog open when a check fails.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.login.LoginActivity;

import org.json.JSONObject;

/**
 * Buttons of the must-change-password dialog: the positive one checks the three fields and sends the
 * change (answer to DialogResultHandler type 1); the negative one signs out (onLogout).
 */
public final class ChangePasswordListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final Runnable onLogout;
    public final EditText currentInput;
    public final EditText newInput;
    public final EditText confirmInput;
    public final StatusPanel panel;
    public final LoginActivity activity;
    public final String sessionId;
    public final RenewalTask onSuccess;

    public ChangePasswordListener(AlertDialog dialog, Runnable onLogout, EditText currentInput, EditText newInput,
                                  EditText confirmInput, StatusPanel panel, LoginActivity activity, String sessionId,
                                  RenewalTask onSuccess) {
        this.dialog = dialog;
        this.onLogout = onLogout;
        this.currentInput = currentInput;
        this.newInput = newInput;
        this.confirmInput = confirmInput;
        this.panel = panel;
        this.activity = activity;
        this.sessionId = sessionId;
        this.onSuccess = onSuccess;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Button changeButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        changeButton.setOnClickListener(v -> submit(changeButton));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
            dialog.dismiss();
            onLogout.run();
        });
    }

    public final void submit(Button button) {
        String current = currentInput.getText().toString();
        String password = newInput.getText().toString();
        // An empty current or new password, or a confirmation that differs from the new one, shows
        // the mismatch message and sends nothing. For example, new "abc1" with confirmation "abc2"
        // stops here.
        if (current.isEmpty() || password.isEmpty() || !password.equals(confirmInput.getText().toString())) {
            panel.setMessage(activity.getString(R.string.forgot_password_mismatch), false);
            return;
        }
        // The button is put in its busy state before anything is queued, and the same button is
        // handed to both handlers below.
        panel.updateButtonState(button, true);
        String session = sessionId;
        // The change request's id is not visible in the code (no caller names it); 21 is assumed, next to the reset (19).
        JsonSource request = () -> ApiClient.sendRequest(21, new JSONObject()
                .put(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), session)
                .put(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), current)
                .put(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), password));
        // DispatchTask runs on EmailDialogs' shared executor with the request, the activity and
        // two handlers, all tagged 1. The result handler also carries the dialog, the success task
        // and the new password.
        EmailDialogs.executor.execute(new DispatchTask(request, activity,
                new DialogResultHandler(panel, button, dialog, onSuccess, password, 1),
                new ButtonActionListener(panel, button, 1), 1));
    }
}
