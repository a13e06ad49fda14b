/*
 * Copies each animated float from a ValueAnimator into a ToggleCard's progress, then invalidates
 * the card so onDraw repaints the knob at its new position.
 */
package app.ui;

import android.animation.ValueAnimator;

public final class ToggleAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final ToggleCard toggle;

    public ToggleAnimationListener(ToggleCard toggle) {

        this.toggle = toggle;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {

        toggle.progress = (Float) valueAnimator.getAnimatedValue();

        toggle.invalidate();
    }
}
