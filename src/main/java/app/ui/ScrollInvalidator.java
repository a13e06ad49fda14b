/*
 * Redraws the owning ScrollBarView on any scroll change in its view tree, so the thumb tracks
 * scrolling.
 */
package app.ui;

import android.view.ViewTreeObserver;
import android.widget.AbsListView;

public final class ScrollInvalidator implements ViewTreeObserver.OnScrollChangedListener, AbsListView.OnScrollListener {
        public final ScrollBarView owner;
        public ScrollInvalidator(ScrollBarView owner) { this.owner = owner; }
        @Override public final void onScrollChanged() { owner.invalidate(); }
        @Override public final void onScroll(AbsListView view, int first, int visible, int total) { owner.invalidate(); }
        @Override public final void onScrollStateChanged(AbsListView view, int state) { }
    }
