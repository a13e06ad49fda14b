/*
 * Handles a long press by calling owner.dimens.openResults with a null key, then returns true to
 * consume the event.
 */
package app.ui;

import android.view.View;

public final class ClearLongClickListener implements View.OnLongClickListener {
    public final StatsPanel owner;

    public ClearLongClickListener(StatsPanel owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View v) {
        owner.dimens.openResults(null);
        return true;
    }
}
