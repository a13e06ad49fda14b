/*
 * Wires the code dialog that PasswordResetHandler builds, once that dialog is on screen. Its own
 * button listeners replace the dialog's default handlers, so these two buttons no longer close it
 * by themselves. The typed code, the status panel and the follow-up callback go to
 * SubmitClickListener, and the e-mail goes to a type 0 DialogClickListener for resending.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

/**
 * Wires the buttons of the code-input dialog once it is shown: the positive button submits
 * the typed code, the neutral button resends the code.
 */
public final class CodeDialogShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final EditText editText;
    public final StatusPanel helper;
    public final Activity activity;
    public final Runnable callback;
    public final String email;

    public CodeDialogShowListener(AlertDialog dialog, EditText editText, StatusPanel helper, Activity activity, Runnable callback, String email) {
        this.dialog = dialog;
        this.editText = editText;
        this.helper = helper;
        this.activity = activity;
        this.callback = callback;
        this.email = email;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // The buttons are looked up here, not in the constructor, because AlertDialog creates them
        // only when it is shown. The negative button keeps its default behaviour and still
        // dismisses the dialog.
        final Button submitButton = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        submitButton.setOnClickListener(
            new SubmitClickListener(this.editText, this.helper, this.activity, submitButton, this.dialog, this.callback, 0));
        final Button resendButton = this.dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        resendButton.setOnClickListener(new DialogClickListener(
            this.helper, resendButton, this.activity, this.email, 0));
    }
}
