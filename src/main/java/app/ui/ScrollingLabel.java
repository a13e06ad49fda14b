/*
 * Shows a stored message in a banner container and scrolls it across as a looping marquee.
 * refreshText reads the message from PrefsStore preferences and hides the container when the
 * message is empty. Otherwise it sets the text, shows the container and posts RunnableTask row 4,
 * which measures the views and starts the animator held here. stopAnimation cancels that animator
 * and resets the label's offset.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class ScrollingLabel {
    /**
     * Set by RunnableTask row 4 and cleared by stopAnimation; null while no marquee runs.
     */
    public ObjectAnimator animator;

    public boolean hasText = false;
    public boolean animating = false;
    public boolean shown = false;
    public final Activity activity;
    public final FrameLayout container;
    public final TextView label;

    public ScrollingLabel(Activity activity, FrameLayout container, TextView label) {
        this.activity = activity;
        this.container = container;
        this.label = label;
    }

    /**
     * Also cancels any property animation on the label and puts translationX back to 0; calling it
     * again does no harm.
     */
    public final void stopAnimation() {
        ObjectAnimator objectAnimator = this.animator;
        if (objectAnimator != null) {
            objectAnimator.cancel();
            this.animator = null;
        }
        TextView tv = this.label;
        if (tv != null) {
            tv.animate().cancel();
            tv.setTranslationX(0.0F);
        }
    }

    public final void refreshText() {
        if (this.container == null || this.label == null) {
            return;
        }
        SharedPreferences prefs = PrefsStore.getPrefs(this.activity);
        String msg = prefs.getString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), "");
        // true ^ isEmpty is plain negation, so hasText records whether a message exists.
        boolean nonEmpty = true ^ msg.isEmpty();
        this.hasText = nonEmpty;
        if (!nonEmpty) {
            this.container.setVisibility(View.GONE);
            return;
        }
        this.label.setText(msg);
        this.container.setVisibility(View.VISIBLE);
        // Posting defers the marquee setup to a later pass on the UI thread, after the visibility
        // change, when the container's width can be read.
        this.container.post(new RunnableTask(this, 4));
    }
}
