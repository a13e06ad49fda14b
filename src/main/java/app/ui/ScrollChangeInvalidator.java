package app.ui;

import android.view.ViewTreeObserver;

// Redraws the scroll bar whenever the view tree scrolls.
public final class ScrollChangeInvalidator implements ViewTreeObserver.OnScrollChangedListener {

    public final ScrollBarView view;

    public ScrollChangeInvalidator(ScrollBarView view) {
        super();
        this.view = view;
    }

    /**
     * Fires for any scroll in the window's view tree, not only the followed content.
     */
    @Override
    public final void onScrollChanged() {
        view.invalidate();
    }
}
