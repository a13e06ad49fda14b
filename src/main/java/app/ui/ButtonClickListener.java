/*
 * Click handler bound to one entry of a selection list. On click it asks the CardDialog to
 * highlight the entry at index across both view arrays, then reports that index to the optional
 * IndexCallback.
 */
package app.ui;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final CardDialog dialog;
    public final View[] primaryViews;
    public final View[] secondaryViews;
    public final int index;
    public final IndexCallback listener;

    public ButtonClickListener(CardDialog dialog, View[] primary, View[] secondary, int index, IndexCallback listener) {
        this.dialog = dialog;
        this.primaryViews = primary;
        this.secondaryViews = secondary;
        this.index = index;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        CardDialog dialog = this.dialog;
        View[] primary = primaryViews;
        View[] secondary = secondaryViews;
        int index = this.index;
        dialog.highlightSelection(primary, secondary, index);
        // The callback is optional. With a null listener the highlight still happens.
        if (listener != null) {
            listener.onSelected(index);
        }
    }
}
