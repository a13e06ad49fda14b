/*
 * Attaches the save handler to an AlertDialog once it is shown, passing on the three input fields,
 * the presenter, activity, email and pending request.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

public final class ForgotDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText emailField;
    public final EditText passwordField;
    public final EditText currentPasswordField;
    public final StatusPanel presenter;
    public final String email;
    public final PendingRequest loginRef;
    public final Activity activity;

    public ForgotDialogShowListener(AlertDialog alertDialog, EditText emailField, EditText passwordField, EditText currentPasswordField, StatusPanel statusPanel, Activity activity, String email, PendingRequest pendingRequest) {
        this.dialog = alertDialog;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.currentPasswordField = currentPasswordField;
        this.presenter = statusPanel;
        this.activity = activity;
        this.email = email;
        this.loginRef = pendingRequest;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog currentDialog = this.dialog;
        // AlertDialog creates its buttons only when shown, so getButton is called here rather than
        // before show.
        Button saveBtn = currentDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // A listener set directly on the button replaces the dialog's own click handling, so a tap
        // no longer dismisses the dialog by itself; ClickHandler mode 1 receives the dialog and
        // the button to act on.
        saveBtn.setOnClickListener(new ClickHandler(
                this.emailField, this.passwordField, this.currentPasswordField,
                this.presenter, this.activity, saveBtn, this.email, currentDialog, this.loginRef, 1));
    }
}
