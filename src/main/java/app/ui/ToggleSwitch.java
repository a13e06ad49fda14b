/*
 * Draws a check toggle as a text button with a thin colored bar near its bottom edge and a shorter
 * indicator that slides along it. The constructor converts dp sizes with the display density and
 * derives translucent bar colors from two UiHelper colors. progress runs from 0 when unchecked to
 * 1 when checked and sets where onDraw places the indicator. When the state changes while the view
 * is attached, setChecked starts a 140 ms ValueAnimator from the current progress with an
 * AnimationUpdateListener; otherwise it jumps to the target.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;

import com.alnoren.checker.R;

public final class ToggleSwitch extends CompoundButton {

    /**
     * Holds 3 dp in pixels. onDraw uses it as the bar thickness, and half of it as the corner
     * radius.
     */
    public final float density;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Horizontal inset of the bar, 10 dp from each side.
     */
    public final float padding;

    /**
     * Gap of 7 dp between the bar's bottom and the view's bottom edge.
     */
    public final float radius;

    /**
     * Indicator position, 0 at the left end of the track and 1 at the right end.
     */
    public float progress;

    public final int offColor;

    public final int onColor;

    public final int offTextColor;

    public final int onTextColor;

    public ValueAnimator animator;

    public ToggleSwitch(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        float density2 = density * 3.0f;
        this.density = density2;
        this.padding = 10.0f * density;
        this.radius = density * 7.0f;
        int color = UiHelper.accentColor;
        // Keeps the RGB bits of the accent color and sets alpha to 0x33, about 20% opaque, for the
        // unchecked bar. onColor does the same with 0x44, about 27%, on the success color.
        offColor = (color & 16777215) | 855638016;
        int color2 = UiHelper.successColor;
        onColor = (16777215 & color2) | 1140850688;
        offTextColor = color;
        onTextColor = color2;

        setClickable(true);
        setFocusable(true);

        // Removes the default check mark, so only the text and the drawn bar show.
        setButtonDrawable((Drawable) null);
        setBackgroundResource(R.drawable.elegant_toggle_card);
        setStateListAnimator(null);

        setGravity(Gravity.CENTER);
        setAllCaps(false);
        setTextSize(14.0f);
        setTypeface((Typeface) null, Typeface.BOLD);
        setIncludeFontPadding(false);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);

        // At density 2 the view is 96 px tall. The 14 dp bottom padding keeps the text above the
        // bar, which spans 7 to 10 dp from the bottom edge.
        int minHeight = (int) (density * 48.0f);
        setMinHeight(minHeight);
        setHeight(minHeight);
        int px6 = (int) (density * 6.0f);
        int px8 = (int) (density * 8.0f);
        int px14 = (int) (density * 14.0f);
        setPadding(px6, px8, px6, px14);

        // The checked state comes first because ColorStateList uses the first matching entry, and
        // the empty set matches every state.
        int[][] states = {
                {android.R.attr.state_checked},
                new int[0]
        };
        int[] colors = {onTextColor, offTextColor};

        setTextColor(new ColorStateList(states, colors));
        // setChecked returned early during superclass construction, so progress is seeded here
        // from the current state.
        this.progress = isChecked() ? 1.0f : 0.0f;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Cancelling on detach keeps the animation from running on after the view leaves the
        // window.
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
            this.animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint2 = this.paint;
        if (paint2 == null) {
            return;
        }
        // width is the bar's right end; a view too narrow for both insets draws nothing.
        float width = getWidth() - this.padding;
        float left = this.padding;
        if (width <= left) {
            return;
        }
        // Example at density 2 and height 96 px: top = 96 − 14 − 6 = 76, so the bar spans 76 to 82
        // px.
        float height = (getHeight() - this.radius) - this.density;
        float cornerRadius = this.density / 2.0f;
        paint2.setColor(isChecked() ? onColor : offColor);
        float barHeight = this.density;
        canvas.drawRoundRect(left, height, width, height + barHeight, cornerRadius, cornerRadius, paint2);

        // The indicator covers 44% of the track and slides with the animated progress
        float trackWidth = width - left;
        // Example: a view 200 px wide at density 2 gives left 20, right 180, track 160 and thumb
        // 70.4. At progress 0.5 the thumb starts at 20 + 89.6 × 0.5 = 64.8.
        float thumbWidth = 0.44f * trackWidth;
        float thumbLeft = left + ((trackWidth - thumbWidth) * this.progress);
        // The indicator uses the opaque text color of the current state, so it stands out against
        // the translucent bar.
        paint2.setColor(isChecked() ? onTextColor : offTextColor);
        canvas.drawRoundRect(thumbLeft, height, thumbLeft + thumbWidth, height + barHeight, cornerRadius, cornerRadius, paint2);
    }

    @Override
    public void setChecked(boolean checked) {
        // changed must be read before super.setChecked, which updates isChecked().
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // The superclass constructor calls this before the fields are set
        if (this.paint == null) {
            return;
        }
        float target = checked ? 1.0f : 0.0f;
        if (changed && isAttachedToWindow()) {
            ValueAnimator valueAnimator = this.animator;
            if (valueAnimator != null) {
                valueAnimator.cancel();
                this.animator = null;
            }
            // Starting from the current progress lets a reversal in mid-animation continue from
            // wherever the indicator is.
            ValueAnimator newAnimator = ValueAnimator.ofFloat(this.progress, target);
            this.animator = newAnimator;
            newAnimator.setDuration(140L);
            this.animator.setInterpolator(new DecelerateInterpolator());
            this.animator.addUpdateListener(new AnimationUpdateListener(this));
            this.animator.start();
            return;
        }
        // Detached views and unchanged states jump straight to the target, after any running
        // animation is cancelled.
        ValueAnimator runningAnimator = this.animator;
        if (runningAnimator != null) {
            runningAnimator.cancel();
            this.animator = null;
        }
        this.progress = target;
        invalidate();
    }
}
