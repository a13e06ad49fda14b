/*
 * Responds to edits in the SearchBar input. The clear button is shown only while the text is
 * non-empty, and the host's clearRunnable is rescheduled to run 180 ms after the latest change.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

public final class ClearButtonWatcher implements TextWatcher {
    public final SearchBar host;
    public final ImageView clearButton;

    public ClearButtonWatcher(SearchBar host, ImageView clearButton) {
        this.host = host;
        this.clearButton = clearButton;
    }

    @Override public final void afterTextChanged(Editable s) {}
    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // GONE rather than INVISIBLE gives the freed width back to the input, which has layout
        // weight 1.
        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        // Debounce the query update while the user is typing
        host.removeCallbacks(host.clearRunnable);
        host.postDelayed(host.clearRunnable, 180L);
    }
}
