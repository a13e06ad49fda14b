/*
 * Attaches the email-code dialog's button handlers once the dialog is shown: the positive button
 * goes to EmailActionClickListener and the neutral button to RecordOpenListener, and both share
 * the dialog's DialogViewHelper. Wiring happens in onShow because AlertDialog.getButton returns
 * null before show. Setting the click listener directly replaces the dialog's default handling, so
 * a press no longer closes the dialog by itself.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public final class DialogShowHandler implements DialogInterface.OnShowListener {

    public final EditText codeInput;
    public final DialogViewHelper helper;
    public final Activity activity;
    public final Runnable onSuccess;
    public final String email;

    public final AlertDialog dialog;

    public DialogShowHandler(AlertDialog dialog, EditText codeInput, DialogViewHelper helper,
                      Activity activity, Runnable onSuccess, String email) {
        this.dialog = dialog;
        this.codeInput = codeInput;
        this.helper = helper;
        this.activity = activity;
        this.onSuccess = onSuccess;
        this.email = email;
    }

    @Override
    public final void onShow(DialogInterface d) {
        Button posBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        posBtn.setOnClickListener(new EmailActionClickListener(
                codeInput, helper, activity, posBtn, dialog, onSuccess, 0));
        View neuBtn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neuBtn.setOnClickListener(new RecordOpenListener(helper, neuBtn, activity, email, 0));
    }
}
