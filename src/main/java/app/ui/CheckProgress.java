/*
 * Gives a scroll bar the content height and the visible height of either a ScrollView (kind 4) or
 * a ListView. ListView heights are measured in thousandths of a row, so both kinds yield a
 * comparable ratio.
 */
package app.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

/** Scroll source of a ScrollBarView: kind 4 wraps a ScrollView, any other kind a ListView (rows in thousandths). */
public final class CheckProgress implements ScrollRange {
    public final Object target;
    public final int kind;

    public CheckProgress(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public final int getContentHeight() {
        if (kind == 4) {
            ScrollView scroll = (ScrollView) target;
            View child = scroll.getChildCount() > 0 ? scroll.getChildAt(0) : null;
            return child == null ? 0 : child.getHeight();
        }
        return ((ListView) target).getCount() * 1000;
    }

    public final int getViewHeight() {
        if (kind == 4) return ((ScrollView) target).getHeight();
        ListView list = (ListView) target;
        View first = list.getChildAt(0);
        if (first == null || first.getHeight() <= 0) return 0;
        // Visible rows times 1000, estimated from the first child's height. A 900-pixel list with
        // 60-pixel rows gives 15000. With no laid-out child, or a zero-height one, the result is
        // 0.
        return Math.round(list.getHeight() * 1000f / first.getHeight());
    }
}
