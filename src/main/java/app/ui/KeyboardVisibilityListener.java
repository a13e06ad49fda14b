package app.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Detects IME visibility by comparing the visible display-frame height with the
 * root view's height, and hides or restores the banner accordingly.
 */
public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ScrollingLabel owner;
    public final View rootView;
    public boolean keyboardShown = false;

    public KeyboardVisibilityListener(ScrollingLabel owner, View rootView) {
        this.owner = owner;
        this.rootView = rootView;
    }

    @Override
    public void onGlobalLayout() {
        Rect visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int rootHeight = rootView.getRootView().getHeight();
        if (rootHeight <= 0) return;
        boolean nowVisible = (rootHeight - visibleFrame.bottom) > (rootHeight * 0.15);
        if (nowVisible != keyboardShown) {
            keyboardShown = nowVisible;
            FrameLayout banner = owner.container;
            if (banner == null) return;
            if (nowVisible) {
                // keyboard opened — hide the banner while it is visible.
                if (banner.getVisibility() == View.VISIBLE) {
                    banner.setVisibility(View.GONE);
                    owner.stopAnimation();
                    owner.shown = true; // remember to restore it when the keyboard closes.
                }
            } else {
                // keyboard closed — restore the banner if the keyboard hid it.
                if (owner.shown && owner.hasText) {
                    banner.setVisibility(View.VISIBLE);
                    banner.post(new RunnableTask(owner, 4));
                }
                owner.shown = false;
            }
        }
    }
}
