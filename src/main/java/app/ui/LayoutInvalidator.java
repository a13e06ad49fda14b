/*
 * Redraws the owning ScrollBarView after every global layout pass, so thumb size follows content
 * or view height changes.
 */
package app.ui;

import android.view.ViewTreeObserver;

public final class LayoutInvalidator implements ViewTreeObserver.OnGlobalLayoutListener {
        public final ScrollBarView owner;
        public LayoutInvalidator(ScrollBarView owner) { this.owner = owner; }
        @Override public final void onGlobalLayout() { owner.invalidate(); }
    }
