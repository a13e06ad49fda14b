/*
 * Handles a long press by calling owner.dimens.openResults with the tag given at construction,
 * then returns true to consume the event.
 */
package app.ui;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final StatsPanel owner;
    public final String tag;

    public ItemLongClickListener(StatsPanel owner, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final boolean onLongClick(View v) {
        owner.dimens.openResults(tag);
        return true;
    }
}
