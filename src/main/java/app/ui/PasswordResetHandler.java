/*
 * Receives the outcome of a code-sending request and replaces the request dialog with the next
 * step. In every case it resets the sending button with false. It closes the old dialog only on
 * success; otherwise it shows the server message in the old panel. Both follow-up dialogs cannot
 * be cancelled, are built with null button listeners, and get their buttons wired by a show
 * listener once those buttons exist. Type 0 passes its Runnable payload and e-mail to
 * CodeDialogShowListener; the other type passes a PendingRequest to ForgotDialogShowListener.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.alnoren.checker.R;

/**
 * Handles the result of a request that sends a code. On success type 0 opens the
 * code-input dialog; any other type opens the password reset form with code, new password
 * and confirmation fields.
 */
public final class PasswordResetHandler implements ResultListener {

    public final int type;
    public final StatusPanel helper;
    public final Button button;
    public final AlertDialog dialog;
    public final Activity activity;
    public final String email;
    public final Object payload;

    public PasswordResetHandler(StatusPanel helper, Button button, AlertDialog dialog, Activity activity, String email, Object payload, int type) {
        this.type = type;
        this.helper = helper;
        this.button = button;
        this.dialog = dialog;
        this.activity = activity;
        this.email = email;
        this.payload = payload;
    }

    @Override
    public final void onResult(RemoteConfig result) {
        String message = result.label;
        boolean success = result.enabled;
        Activity activity = this.activity;
        switch (type) {
            case 0:
                final Runnable target = (Runnable) payload;
                final String email0 = this.email;
                helper.updateButtonState(button, false);

            if (success) {
                    dialog.dismiss();
                    // The new panel shows a fixed text with the e-mail formatted into it.
                    StatusPanel panel = new StatusPanel(activity, activity.getString(R.string.email_code_message, email0));
                    EditText codeInput = panel.createInputField(InputType.TYPE_CLASS_NUMBER, 6, activity.getString(R.string.email_code_hint));
                    // With null listeners the buttons only perform the default dismiss until
                    // CodeDialogShowListener replaces the confirm and resend handlers in onShow.
                    // Cancel keeps that default and simply closes the dialog.
                    AlertDialog codeDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.email_code_title)
                        .setView(panel.container)
                        .setCancelable(false)
                            .setPositiveButton(R.string.email_btn_confirm, null)
                        .setNeutralButton(R.string.email_btn_resend, null)
                            .setNegativeButton(R.string.btn_cancel, null)
                        .create();

                    // The show listener needs the finished dialog, so it is attached after
                    // create() and before show(), which fires onShow.
                    codeDialog.setOnShowListener(new CodeDialogShowListener(
                        codeDialog, codeInput, panel, activity, target, email0));
                    codeDialog.show();
                } else {
                    helper.setMessage(message, false);
                }
                break;
            default:
                PendingRequest pending = (PendingRequest) payload;
                helper.updateButtonState(button, false);
                if (success) {
                    dialog.dismiss();

                    // Here the panel text is the server's message rather than a fixed string.
                    StatusPanel panel = new StatusPanel(activity, message);
                    EditText codeInput = panel.createInputField(InputType.TYPE_CLASS_NUMBER, 6, activity.getString(R.string.email_code_hint));
                    // Both password fields use the password input variation, so their text is
                    // masked.
                    EditText newPasswordInput = panel.createInputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 128, activity.getString(R.string.forgot_new_password_hint));
                    EditText confirmInput = panel.createInputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 128, activity.getString(R.string.forgot_confirm_password_hint));

                    AlertDialog d = new AlertDialog.Builder(activity)
                            .setTitle(R.string.forgot_reset_title)
                            .setView(panel.container)
                            .setCancelable(false)
                            .setPositiveButton(R.string.forgot_btn_change, null)
                            .setNegativeButton(R.string.btn_cancel, null)
                            .create();

                    // The pending request, the e-mail and all three fields go to
                    // ForgotDialogShowListener, which wires the change button when the dialog is
                    // shown.
                    ForgotDialogShowListener onShowListener = new ForgotDialogShowListener(
                            d, codeInput, newPasswordInput, confirmInput, panel, activity, email, pending);

                    d.setOnShowListener(onShowListener);
                    // Keep the password fields out of screenshots and the recents preview
                    Window w = d.getWindow();
                    // getWindow can return null, so adding the flag is guarded; it is applied
                    // before show().
                    if (w != null) w.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
                    d.show();
                } else {
                    helper.setMessage(message, false);
                }
                break;
        }
    }
}
