/*
 * Keeps a search bar's clear button in step with a text field and debounces the bar's
 * clearRunnable. Of the three TextWatcher callbacks, only onTextChanged does any work.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

public final class ClearTextWatcher implements TextWatcher {

    public final ImageView clearButton;

    public final SearchBar searchBar;

    public ClearTextWatcher(SearchBar searchBar, ImageView clearButton) {

        this.searchBar = searchBar;

        this.clearButton = clearButton;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        // Empty text hides the button with GONE, so it takes no layout space, and any character
        // shows it again.
        clearButton.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.GONE);

        // Restart the delay so the query is only reported once typing pauses
        searchBar.removeCallbacks(searchBar.clearRunnable);

        // Removing and re-posting the same runnable on the same view means only the last edit's
        // post survives until 180 ms have passed.
        searchBar.postDelayed(searchBar.clearRunnable, 180);
    }

    @Override
    public final void afterTextChanged(Editable editable) {

    }
}
