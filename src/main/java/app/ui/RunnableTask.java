/*
 * Packs several small UI and housekeeping actions into one TaskStep, chosen by row and applied to
 * strategy, whose expected type depends on row. Row 0 migrates stored preference values and purges
 * legacy history for an Application. Rows 1 and 2 refresh or persist a BatchController's state,
 * row 3 ticks an ElapsedTimer, row 4 starts a ScrollingLabel's marquee, row 5 posts a copy action
 * for a BaseActivity and row 6 dismisses a popup. Any other row forwards a SearchBar's text to its
 * listener. A strategy of the wrong type for its row fails with ClassCastException when run.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.LinearInterpolator;

public final class RunnableTask implements TaskStep {
    /**
     * Values outside 0 to 6 all reach the SearchBar branch.
     */
    public final int row;
    public final Object strategy;

    public RunnableTask(Object strategy, int row) {
        this.row = row;
        this.strategy = strategy;
    }

    // Runs the task selected by row against its target object
    @Override
    public final void run() {
        switch (this.row) {
            case 0:
                Application sharedApp = (Application) this.strategy;
                // Any failure is swallowed: the remaining migration steps are skipped, and the
                // caller never sees an error.
                try {
                    SharedPreferences prefs = PrefsStore.getPrefs(sharedApp);
                    SecurePrefs.migrateValue(prefs, StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
                    HistoryStore.purgeLegacyEntries(sharedApp);
                    SecurePrefs.migrateValue(sharedApp.getApplicationContext().getSharedPreferences(RemoteConfigLoader.rootKey, Context.MODE_PRIVATE), RemoteConfigLoader.secondKey);
                    return;
                } catch (Throwable ignored1) {
                    return;
                }
            case 1:
                // Refreshes only while the fragment is attached and the batch sink is enabled;
                // otherwise the step does nothing.
                if (((ImeiCheckFragment) ((BatchController) this.strategy).gate).isAttached() && ((BatchController) this.strategy).batch.sink.enabled) {
                    ((BatchController) this.strategy).refresh();
                    return;
                }
                return;
            // Persists the negation of paused, so a paused controller passes false.
            case 2:
                ((ImeiCheckFragment) ((BatchController) ((ActionHandler) this.strategy).target).gate).persistState(!((BatchController) ((ActionHandler) this.strategy).target).paused);
                return;
            case 3:
                ((ElapsedTimer) this.strategy).tick();
                return;
            case 4:
                // Runs only when both views exist and the container is visible. The old animator
                // and translation are cleared first, so a repeated post restarts the marquee
                // instead of stacking animations.
                if (((ScrollingLabel) this.strategy).label != null && ((ScrollingLabel) this.strategy).container != null && ((ScrollingLabel) this.strategy).container.getVisibility() == View.VISIBLE) {
                    ((ScrollingLabel) this.strategy).label.clearAnimation();
                    ((ScrollingLabel) this.strategy).stopAnimation();
                    int contWidth = ((ScrollingLabel) this.strategy).container.getWidth();
                    ((ScrollingLabel) this.strategy).label.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int textWidth = ((ScrollingLabel) this.strategy).label.getMeasuredWidth();
                    // A zero width, as before layout, means no animation starts.
                    if (contWidth > 0 && textWidth > 0) {
                        // The label slides from the container's right edge to 40 px past its own
                        // width on the left. The duration is 12 ms per pixel of combined width: a
                        // 300 px container with 500 px of text gives 800 * 12 = 9600 ms, repeated
                        // forever at a constant speed.
                        float end = -(textWidth + 40);
                        ((ScrollingLabel) this.strategy).animator = ObjectAnimator.ofFloat((Object) ((ScrollingLabel) this.strategy).label, "translationX", (float) contWidth, end);
                        ((ScrollingLabel) this.strategy).animator.setDuration((contWidth + textWidth) * 12L);
                        ((ScrollingLabel) this.strategy).animator.setRepeatCount(ValueAnimator.INFINITE);
                        ((ScrollingLabel) this.strategy).animator.setInterpolator(new LinearInterpolator());
                        ((ScrollingLabel) this.strategy).animator.start();
                        return;
                    }
                    return;
                }
                return;
            case 5:
                BaseActivity baseAct = (BaseActivity) this.strategy;
                // fetchCopyAction runs on the calling thread with 8000 as its second argument. Its
                // result is then handed to an ActionTask posted on mainHandler.
                CopyAction buf = UiUtils.fetchCopyAction(baseAct, 8000);
                baseAct.mainHandler.post(new ActionTask(baseAct, buf, 8));
                return;
            case 6:
                ((DialogViewHelper) this.strategy).dismissPopup();
                return;
            default:
                // Without a listener the step does nothing.
                QueryListener cb = ((SearchBar) this.strategy).queryListener;
                if (cb != null) {
                    cb.accept(((SearchBar) this.strategy).input.getText().toString());
                    return;
                }
                return;
        }
    }
}
