package app.ui;

import android.content.DialogInterface;

public final class DialogDismissListener2 implements DialogInterface.OnDismissListener {
    public final CardDialog dialog;

    public DialogDismissListener2(CardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (this.dialog.dialog == dialog) {
            this.dialog.dialog = null;
        }
    }
}
