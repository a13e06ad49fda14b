/*
 * Draws a checkable card whose label switches from the accent colour to the success colour when
 * checked, with a thin track and a sliding knob painted below the text. setChecked animates
 * progress toward 0 or 1 over 140 ms through ToggleAnimationListener. When the state is unchanged
 * or the view is detached, it jumps straight to the target instead. onDraw reads progress to place
 * the knob, and detaching cancels any running animation.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;

import com.alnoren.checker.R;

public final class ToggleCard extends CompoundButton {

    
    /**
     * The field stays null until the superclass constructor returns, so setChecked and onDraw test
     * it to detect that period.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final float trackHeight;

    public final float horizontalInset;

    public final float bottomInset;

    public final int uncheckedTrackColor;

    public final int checkedTrackColor;

    public final int uncheckedTextColor;

    public final int checkedTextColor;

    public float progress;

    public ValueAnimator animator;

    public ToggleCard(Context context) {

        super(context);

        float density = context.getResources().getDisplayMetrics().density;

        trackHeight = 3.0f * density;

        horizontalInset = 10.0f * density;

        bottomInset = 7.0f * density;

        // Keeps the accent's RGB and replaces its alpha with 0x33, giving the unchecked track a
        // faint tint; the checked track uses alpha 0x44.
        uncheckedTrackColor = (UiHelper.accentColor & 0x00FFFFFF) | 0x33000000;

        checkedTrackColor = (UiHelper.successColor & 0x00FFFFFF) | 0x44000000;

        uncheckedTextColor = UiHelper.accentColor;

        checkedTextColor = UiHelper.successColor;

        setClickable(true);

        setFocusable(true);

        setButtonDrawable(null);

        setBackgroundResource(R.drawable.elegant_toggle_card);

        setStateListAnimator(null);

        setGravity(Gravity.CENTER);

        setAllCaps(false);

        setTextSize(14.0f);

        setTypeface(null, Typeface.BOLD);

        setIncludeFontPadding(false);

        setMaxLines(1);

        setEllipsize(TextUtils.TruncateAt.END);

        int height = (int) (48.0f * density);

        setMinHeight(height);

        setHeight(height);

        // The 14dp bottom padding is larger than the 8dp top padding, which leaves room below the
        // text for the track.
        int horizontalPadding = (int) (6.0f * density);

        int topPadding = (int) (8.0f * density);

        int bottomPadding = (int) (14.0f * density);

        setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);

        // The checked entry must come first, because the first matching state set wins and the
        // empty set matches every state.
        setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{ android.R.attr.state_checked },
                        new int[0]
                },
                new int[]{
                        checkedTextColor,
                        uncheckedTextColor
                }
        ));

        progress = isChecked() ? 1.0f : 0.0f;
    }

    @Override
    public void setChecked(boolean checked) {

        // This is compared before calling super, because afterwards isChecked already reports the
        // new value.
        boolean changed = checked != isChecked();

        super.setChecked(checked);

        // The superclass constructor calls this before the fields are initialized
        if (paint == null) return;

        float target = checked ? 1.0f : 0.0f;

        // With no visible change to animate, any running animation stops and progress snaps to the
        // target.
        if (!changed || !isAttachedToWindow()) {

            if (animator != null) {

                animator.cancel();

                animator = null;
            }

            progress = target;

            invalidate();

            return;
        }

        if (animator != null) {

            animator.cancel();

            animator = null;
        }

        // Starting from the current progress lets a mid-animation toggle reverse from wherever the
        // knob is.
        animator = ValueAnimator.ofFloat(progress, target);

        animator.setDuration(140L);

        animator.setInterpolator(new DecelerateInterpolator());

        animator.addUpdateListener(new ToggleAnimationListener(this));

        animator.start();
    }

    @Override
    public final void onDetachedFromWindow() {

        if (animator != null) {

            animator.cancel();

            animator = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (paint == null) return;

        float left = horizontalInset;

        float right = getWidth() - horizontalInset;

        if (right <= left) return;

        // At density 2 on a 96 px tall view, top is 96 - 14 - 6 = 76 and bottom is 82.
        float top = getHeight() - bottomInset - trackHeight;

        float bottom = top + trackHeight;

        float radius = trackHeight / 2.0f;

        paint.setColor(isChecked() ? checkedTrackColor : uncheckedTrackColor);

        canvas.drawRoundRect(left, top, right, bottom, radius, radius, paint);

        float knobWidth = (right - left) * 0.44f;

        // The knob spans 44% of the track and travels the other 56%; on a 200 px track it is 88 px
        // wide and starts 56 px in at progress 0.5.
        float knobLeft = left + (right - left - knobWidth) * progress;

        paint.setColor(isChecked() ? checkedTextColor : uncheckedTextColor);

        canvas.drawRoundRect(
                knobLeft,
                top,
                knobLeft + knobWidth,
                bottom,
                radius,
                radius,
                paint
        );
    }

}
