/*
 * Waits until an email dialog is on screen, when getButton can return its positive button, and
 * then replaces that button's click handling with a SubmitClickListener. The listener is built
 * from the same edit text, status panel, activity and dialog. The type fixed at construction
 * decides how payload is cast, so it must match the object passed in.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

/**
 * Attaches a {@link SubmitClickListener} to the positive button once the dialog is shown.
 * Type 0 passes a {@link Runnable} follow-up, any other type a {@link PendingRequest}.
 */
public final class EmailDialogShowListener implements DialogInterface.OnShowListener {

    public final int type;
    public final AlertDialog dialog;
    public final EditText editText;
    public final StatusPanel helper;
    public final Activity activity;
    public final Object payload;

    public EmailDialogShowListener(AlertDialog dialog, EditText editText, StatusPanel helper, Activity activity, Object payload, int type) {
        this.type = type;
        this.dialog = dialog;
        this.editText = editText;
        this.helper = helper;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        switch (type) {
            case 0:
                final Runnable code = (Runnable) payload;
                final Button action0 = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Replacing the button's listener stops the dialog's default dismiss on click.
                // SubmitClickListener kind 1 receives the Runnable follow-up.
                action0.setOnClickListener(new SubmitClickListener(this.editText, this.helper, this.activity, action0, this.dialog, code, 1));
            break;
            default:
                // Any type other than 0 expects a PendingRequest here and builds
                // SubmitClickListener kind 2.
                PendingRequest request = (PendingRequest) payload;
                Button input0 = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                input0.setOnClickListener(new SubmitClickListener(
                        this.editText, this.helper, this.activity, input0, this.dialog, request, 2));
                break;
        }
    }
}
