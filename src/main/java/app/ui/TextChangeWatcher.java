/*
 * Text watcher that asks its owning ResultFragment to schedule a refresh after every edit; the
 * before and during callbacks do nothing.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextChangeWatcher implements TextWatcher {
    public final int kind;
    public final ResultFragment owner;
    public TextChangeWatcher(ResultFragment owner, int kind) { this.kind = kind; this.owner = owner; }
    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) { }
    @Override
    public final void afterTextChanged(Editable editable) {
        // Both branches call scheduleRefresh, so kind does not change what happens here.
        switch (kind) {
            case 0:
                owner.scheduleRefresh();
                break;
            default:
                owner.scheduleRefresh();
                break;
        }
    }
}
