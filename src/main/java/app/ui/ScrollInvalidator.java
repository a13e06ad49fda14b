/*
 * Redraws the owning ScrollBarView on any scroll change in its view tree, so the thumb tracks
 * scrolling.
 */
package app.ui;

import android.view.ViewTreeObserver;

public final class ScrollInvalidator implements ViewTreeObserver.OnScrollChangedListener {
        public final ScrollBarView owner;
        public ScrollInvalidator(ScrollBarView owner) { this.owner = owner; }
        @Override public final void onScrollChanged() { owner.invalidate(); }
    }
