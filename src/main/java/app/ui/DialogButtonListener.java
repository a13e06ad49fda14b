/*
 * Click handler for a CardDialog's buttons. Action 0 dismisses the dialog and runs the owner's
 * cancelCallback; any other action dismisses it and runs confirmCallback. Dismissal always comes
 * before the callback, and a null callback simply leaves the dialog closed.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final int action;
    public final CardDialog owner;
    public final Dialog dialog;

    public DialogButtonListener(CardDialog owner, Dialog dialog, int action) {
        this.action = action;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        CardDialog owner = this.owner;
        Dialog dialog = this.dialog;
        switch (action) {
            case 0:
                {
                    dialog.dismiss();
                    // The callback is read from the owner at click time, not when the listener is
                    // built, so the current one is used.
                    Callback cancel = owner.cancelCallback;
                    if (cancel != null) {
                        cancel.run();
                    }
                    return;
                }
            default:
                {
                    dialog.dismiss();
                    Callback confirm = owner.confirmCallback;
                    if (confirm != null) {
                        confirm.run();
                    }
                    return;
                }
        }
    }
}
