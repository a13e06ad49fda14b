/*
 * Wires the positive button of an already shown dialog to an ActionClickListener2 built from the
 * login activity and the stored input value, using mode 10.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alnoren.checker.feature.login.LoginActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final LoginActivity activity;
    public final AlertDialog dialog;
    public final String inputValue;

    public DialogShowListener(LoginActivity loginActivity, AlertDialog alertDialog, String str) {
        this.activity = loginActivity;
        this.dialog = alertDialog;
        this.inputValue = str;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The button exists only once the dialog is shown. A listener set on it directly takes the
        // place of the default one that dismisses the dialog on click.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ActionClickListener2(this.activity, this.inputValue, 10));
    }
}
