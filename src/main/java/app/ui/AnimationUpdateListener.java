/*
 * Copies each float value from a ValueAnimator into ToggleSwitch.progress and calls invalidate, so
 * the switch repaints on every animation frame.
 */
package app.ui;

import android.animation.ValueAnimator;

public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ToggleSwitch owner;

    public AnimationUpdateListener(ToggleSwitch owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        owner.progress = (Float) valueAnimator.getAnimatedValue();
        owner.invalidate();
    }
}
