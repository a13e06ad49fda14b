/*
 * Handles the outcome of an email-related request and chains into the next dialog. In mode 0,
 * success closes the current dialog and opens a non-cancelable dialog asking for a six-digit code
 * sent to the email, with buttons wired by DialogShowHandler. In any other mode, success opens a
 * password-reset dialog with code, new-password and confirmation fields, wired by
 * ResetPasswordShowListener. Either way, failure shows the result title in the current dialog's
 * error label.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alnoren.checker.R;

public final class VerifyResultHandler implements ResultCallback {

    public final DialogViewHelper helper;
    public final Button button;
    public final AlertDialog dialog;
    public final Activity activity;
    public final String email;
    public final Runnable onSuccess;
    public final int mode;

    public VerifyResultHandler(DialogViewHelper helper, Button button, AlertDialog dialog,
                        Activity activity, String email,
                        Runnable onSuccess, int mode) {
        this.helper = helper;
        this.button = button;
        this.dialog = dialog;
        this.activity = activity;
        this.email = email;
        this.onSuccess = onSuccess;
        this.mode = mode;
    }

    @Override
    public final void onResult(ParsedResult result) {
        // The title serves as the error text on failure and, in reset mode, as the body text of
        // the next dialog.
        String message = result.title;
        boolean success = result.success;
        if (mode == 0) {
            // Re-enabled before branching so a failed request can be retried from the same dialog.
            helper.setButtonBusy(button, false);
            if (success) {
                dialog.dismiss();
                String hint = activity.getString(R.string.email_code_hint);

                DialogViewHelper codeHelper = new DialogViewHelper(activity,
                        activity.getString(R.string.email_code_message, email));
                // Numeric keyboard, capped at 6 characters by the length filter.
                EditText codeInput = codeHelper.addInputField(InputType.TYPE_CLASS_NUMBER, 6, hint);

                // The positive and neutral buttons get null listeners here; DialogShowHandler
                // replaces them in onShow, while Cancel keeps the default dismiss.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(R.string.email_code_title)
                        .setView((LinearLayout) codeHelper.root)
                        .setCancelable(false)
                        .setPositiveButton(R.string.email_btn_confirm, null)
                        .setNeutralButton(R.string.email_btn_resend, null)
                        .setNegativeButton(R.string.btn_cancel, null);

                AlertDialog codeDialog = builder.create();
                codeDialog.setOnShowListener(new DialogShowHandler(codeDialog, codeInput,
                        codeHelper, activity, onSuccess, email));
                codeDialog.show();
            } else {
                helper.showError(message, false);
            }
        } else {
            helper.setButtonBusy(button, false);
            if (success) {
                dialog.dismiss();
                DialogViewHelper codeHelper = new DialogViewHelper(activity, message);
                EditText codeInput = codeHelper.addInputField(InputType.TYPE_CLASS_NUMBER, 6, activity.getString(R.string.email_code_hint));
                // 129 is TYPE_CLASS_TEXT (1) combined with TYPE_TEXT_VARIATION_PASSWORD (128), so
                // entry is masked; each password field allows up to 128 characters.
                EditText newPwdInput = codeHelper.addInputField(129, 128, activity.getString(R.string.forgot_new_password_hint));
                EditText confirmInput = codeHelper.addInputField(129, 128, activity.getString(R.string.forgot_confirm_password_hint));

                AlertDialog.Builder changeDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.forgot_reset_title)
                        .setView((LinearLayout) codeHelper.root)
                        .setCancelable(false)
                        .setPositiveButton(R.string.forgot_btn_change, null)
                        .setNegativeButton(R.string.btn_cancel, null);

                AlertDialog modifyDialog = changeDialog.create();
                // Passes email and onSuccess on so the reset step can finish the same flow.
                modifyDialog.setOnShowListener(new ResetPasswordShowListener(modifyDialog, codeInput, newPwdInput, confirmInput, codeHelper, activity, email, onSuccess));
                modifyDialog.show();
            } else {
                helper.showError(message, false);
            }
        }
    }
}
