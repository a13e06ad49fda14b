/*
 * Draws a thin vertical scroll bar over a list or scroll view, and dragging its thumb scrolls that
 * view. install adds the bar at the end edge of a FrameLayout and binds a CheckProgress as source.
 * While the bar is attached, scroll and layout listeners only invalidate it, so onDraw recomputes
 * thumb size and position from the source each time. Drawing and touch stay off unless the source
 * can scroll more than 24 dp.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.alnoren.checker.R;

public final class ScrollBarView extends View {
    public static final int INITIAL_STATE = 0;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept as fields so onDetachedFromWindow removes the same instances that onAttachedToWindow
     * registered.
     */
    public final ScrollInvalidator scrollListener = new ScrollInvalidator(this);
    public final LayoutInvalidator layoutListener = new LayoutInvalidator(this);
    public ScrollRange source;
    public int trackColor;
    public int thumbColor;
    public int thumbActiveColor;
    /**
     * True from an accepted ACTION_DOWN until the next UP or CANCEL; selects thumbActiveColor
     * while drawing.
     */
    public boolean dragging;
    /**
     * Set by any move during a drag; an UP with no move counts as a click.
     */
    public boolean moved;
    /**
     * Gap between the thumb top and the touch point at ACTION_DOWN, subtracted during moves so the
     * thumb does not jump under the finger.
     */
    public float dragOffset;
    public ScrollBarView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }
    public static ScrollBarView install(FrameLayout frame, CheckProgress list) {
        Context context = frame.getContext();
        ScrollBarView bar = new ScrollBarView(context);
        bar.source = list;
        bar.trackColor = 0x5520364D;
        bar.thumbColor = 0x992DD4BF;
        bar.thumbActiveColor = 0xFF2DD4BF;
        bar.setContentDescription(context.getString(R.string.elg_scroll_bar));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                UiHelper.dp(context, 20),
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.END);
        params.bottomMargin = params.topMargin = UiHelper.dp(context, 6);
        frame.addView(bar, params);
        return bar;
    }
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
    @Override
    public final void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }
    @Override
    public final void onDraw(Canvas canvas) {
        // Hidden when there is no source or no height yet, or when the scrollable range (content
        // minus view height, never below 0) is 24 dp or less.
        if (!(source != null && getHeight() > 0
                && Math.max(0, ((CheckProgress) source).getContentHeight() - ((CheckProgress) source).getViewHeight())
                        > UiHelper.dp(getContext(), 24))) {
            return;
        }
        float height = getHeight();
        float centerX = getWidth() / 2f;
        float thumbLength = thumbLength(height);
        float thumbTop = thumbOffset(height, thumbLength);
        // Track is 4 dp wide and thumb 6 dp, both centered horizontally with fully rounded ends.
        float trackInset = UiHelper.dp(getContext(), 4) / 2f;
        paint.setColor(trackColor);
        canvas.drawRoundRect(centerX - trackInset, 0, centerX + trackInset, height, trackInset, trackInset, paint);
        float thumbRadius = UiHelper.dp(getContext(), 6) / 2f;
        paint.setColor(dragging ? thumbActiveColor : thumbColor);
        canvas.drawRoundRect(centerX - thumbRadius, thumbTop, centerX + thumbRadius, thumbTop + thumbLength, thumbRadius, thumbRadius, paint);
    }
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!(source != null && getHeight() > 0
                && Math.max(0, ((CheckProgress) source).getContentHeight() - ((CheckProgress) source).getViewHeight())
                        > UiHelper.dp(getContext(), 24))) {
            return false;
        }
        float height = getHeight();
        float thumbLength = thumbLength(height);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float thumbTop = thumbOffset(height, thumbLength);
                float y = event.getY();
                float hitSlop = UiHelper.dp(getContext(), 10);
                // Touches more than 10 dp above or below the thumb are rejected, so taps on the
                // bare track fall through and do not scroll.
                if (y < thumbTop - hitSlop || y > thumbTop + thumbLength + hitSlop) {
                    return false;
                }
                dragOffset = y - thumbTop;
                dragging = true;
                moved = false;
                if (getParent() != null) {
                    // Keeps the parent from taking over the vertical drag as its own scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                moved = true;
                float y = event.getY();
                float travel = height - thumbLength;
                // Maps the thumb top to a 0..1 share of its travel; height 480, thumb 120, y 200
                // and offset 20 give 180/360 = 0.5.
                float ratio = travel <= 0 ? 0 : (y - dragOffset) / travel;
                float proportion = Math.max(0f, Math.min(1f, ratio));
                CheckProgress list = (CheckProgress) source;
                // тип 4 оборачивает ScrollView, остальные — ListView
                switch (list.kind) {
                    case 4:
                        ((ScrollView) list.target)
                                .scrollTo(0, Math.round(proportion * Math.max(0, list.getContentHeight() - list.getViewHeight())));
                        break;
                    default: {
                        int count = ((ListView) list.target).getCount();
                        if (count == 0) {
                            break;
                        }
                        ((ListView) list.target).setSelectionFromTop(Math.round(proportion * (count - 1)), 0);
                        break;
                    }
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                invalidate();
                // Only a finished tap without movement counts as a click; a cancel never does.
                if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    super.performClick();
                }
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }
    @Override
    public final boolean performClick() {
        return super.performClick();
    }
    public final float thumbLength(float height) {
        float total = Math.max(1, ((CheckProgress) source).getContentHeight());
        float visible = Math.max(1, ((CheckProgress) source).getViewHeight());
        // Visible share of the content scaled to the bar height, at least 40 dp and at most the
        // full height; view 500, content 2000 and height 480 give 120.
        return Math.min(height, Math.max(UiHelper.dp(getContext(), 40), visible / total * height));
    }
    public final float thumbOffset(float height, float thumbLength) {
        CheckProgress list = (CheckProgress) source;
        int range = Math.max(0, list.getContentHeight() - list.getViewHeight());
        // With no scrollable range the thumb stays at the top, and the division by range below
        // never sees zero.
        if (range <= 0) {
            return 0;
        }
        int position = 0;
        // тип 4 оборачивает ScrollView, остальные — ListView
        switch (list.kind) {
            case 4:
                position = ((ScrollView) list.target).getScrollY();
                break;
            default: {
                View first = ((ListView) list.target).getChildAt(0);
                if (first != null && first.getHeight() > 0) {
                    // позиция списка в тысячных долях строки
                    position = Math.round((float) (-first.getTop() * 1000) / first.getHeight())
                            + ((ListView) list.target).getFirstVisiblePosition() * 1000;
                }
                break;
            }
        }
        float ratio = (float) position / range;
        ratio = Math.max(0f, Math.min(1f, ratio));
        return (height - thumbLength) * ratio;
    }
}
