package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.Toast;

import com.alnoren.checker.R;

/**
 * Applies a task result to a dialog. On success, kind 0 confirms with a long toast and any other
 * kind with a follow-up alert.
 */
public final class DialogResultCallback implements ResultCallback {

    public final AlertDialog dialog;
    public final Runnable onSuccess;
    public final Activity activity;
    public final DialogViewHelper owner;
    public final Button button;
    public final int kind;

    public DialogResultCallback(DialogViewHelper owner, Button button, AlertDialog dialog, Activity activity, Runnable onSuccess, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.button = button;
        this.dialog = dialog;
        this.activity = activity;
        this.onSuccess = onSuccess;
    }

    @Override
    public final void onResult(ParsedResult parsed) {
        String message = parsed.title;
        boolean result = parsed.success;
        int kind = this.kind;
        Runnable onResult = this.onSuccess;
        Activity act = this.activity;
        Dialog dialog = this.dialog;
        DialogViewHelper owner = this.owner;
        Button btn = this.button;
        switch(kind) {
            case 0: {
                // Busy state is cleared on success and failure alike, so the button works again
                // after an error.
                owner.setButtonBusy(btn, false);
                if(result) {
                    // The dialog is dismissed before onSuccess runs. onSuccess may be null.
                    dialog.dismiss();
                    Toast.makeText(act, message, 1).show();
                    if(onResult != null) {
                        onResult.run();
                    }
                }
                else {
                    // On failure the dialog stays open and the owner shows the message.
                    owner.showError(message, false);
                }
                break;
            }
            default: {
                owner.setButtonBusy(btn, false);
                if(result) {
                    dialog.dismiss();
                    new AlertDialog.Builder(act).setTitle(R.string.forgot_done_title).setMessage(message).setPositiveButton(R.string.btn_close, null).show();
                    if(onResult != null) {
                        onResult.run();
                    }
                }
                else {
                    owner.showError(message, false);
                }
                break;
            }
        }
    }
}
