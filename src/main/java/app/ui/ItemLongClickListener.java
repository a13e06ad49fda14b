package app.ui;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final StatBar owner;
    public final String tag;

    public ItemLongClickListener(StatBar owner, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final boolean onLongClick(View v) {
        owner.theme.launchResults(tag);
        return true;
    }
}
