/*
 * Dismisses the DialogViewHelper popup when the observed view detaches from its window; attaching does nothing.
 */
package app.ui;

import android.view.View;

public final class DetachListener implements View.OnAttachStateChangeListener {
    public final DialogViewHelper target;

    public DetachListener(DialogViewHelper target) {
        this.target = target;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        this.target.dismissPopup();
    }
}
