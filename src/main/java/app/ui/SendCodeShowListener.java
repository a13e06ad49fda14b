/*
 * After the dialog appears, gives its positive button a TwoTargetClickListener that carries the
 * entered email and action 9.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alnoren.checker.feature.login.LoginActivity;

public final class SendCodeShowListener implements DialogInterface.OnShowListener {
    public final LoginActivity activity;
    public final AlertDialog dialog;
    public final String email;

    public SendCodeShowListener(LoginActivity activity, AlertDialog dialog, String email) {
        this.activity = activity;
        this.dialog = dialog;
        this.email = email;
    }

    @Override
    public final void onShow(DialogInterface di) {
        LoginActivity act = activity;
        // getButton returns the button only after the dialog is shown, so the handler is attached
        // here rather than when the dialog is built.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new TwoTargetClickListener(act, email, 9));
    }
}
