/*
 * Shows a count on a TextView when positive and hides it otherwise; it touches views directly, so
 * it must run on the UI thread.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

public final class VisibilityTextRunnable implements Runnable {

    public final int value;
    public final TextView view;

    public VisibilityTextRunnable(int value, TextView view) {
        this.value = value;
        this.view  = view;
    }

    @Override
    public final void run() {
        // Zero and negative values take the GONE branch, so the view also gives up its layout
        // space.
        if (value > 0) {
                view.setText(UiHelper.formatCount(value));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
