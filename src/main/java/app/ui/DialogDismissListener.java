package app.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog, then runs one owner callback: actionListener for kind 0, callback for any
 * other kind.
 */
public final class DialogDismissListener implements View.OnClickListener {

    public final Dialog dialog;
    public final CardDialog owner;
    public final int kind;

    // Without an owner the click only closes the dialog.
    public DialogDismissListener(Dialog dialog, int kind) {
        this(null, dialog, kind);
    }

    public DialogDismissListener(CardDialog owner, Dialog dialog, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View clicked) {
        int kind = this.kind;
        Dialog dialog = this.dialog;
        CardDialog owner = this.owner;
        SimpleAction callback;
        switch(kind) {
            case 0: {
                // The callback is read at click time, so one set after construction still runs.
                // Null means dismiss only.
                dialog.dismiss();
                callback = owner != null ? owner.actionListener : null;
                if(callback != null) {
                    callback.run();
                }
                break;
            }
            default: {
                dialog.dismiss();
                callback = owner != null ? owner.callback : null;
                if(callback != null) {
                    callback.run();
                }
                break;
            }
        }
    }
}
