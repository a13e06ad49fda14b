package app.ui;

import android.view.View;

public final class ClearLongClickListener implements View.OnLongClickListener {
    public final StatBar owner;

    public ClearLongClickListener(StatBar owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View v) {
        owner.theme.launchResults(null);
        return true;
    }
}
