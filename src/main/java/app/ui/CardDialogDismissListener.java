/*
 * Clears the CardDialog's reference to its shown dialog once that dialog closes.
 */
package app.ui;

import android.content.DialogInterface;

public final class CardDialogDismissListener implements DialogInterface.OnDismissListener {
    public final CardDialog dialog;

    public CardDialogDismissListener(CardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Only the dialog currently held is cleared, so the dismissal of an older, replaced dialog
        // leaves the newer reference alone.
        if (this.dialog.dialog == dialog) {
            this.dialog.dialog = null;
        }
    }
}
