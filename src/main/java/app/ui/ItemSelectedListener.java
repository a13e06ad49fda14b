/*
 * Turns a spinner selection in HistoryFragment into its selectedFilter and reloads the list when
 * that value changes.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final HistoryFragment fragment;
    public final String[] options;

    public ItemSelectedListener(HistoryFragment historyFragment, String[] options) {
        this.fragment = historyFragment;
        this.options = options;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // Position 0 or any position past the array gives an empty filter; with options {x, y, z},
        // position 2 gives z.
        String selectedValue = position <= 0 ? "" : position < this.options.length ? this.options[position] : "";
        HistoryFragment historyFragment = this.fragment;
        // An unchanged value returns early so a repeated selection does not reload.
        if (selectedValue.equals(historyFragment.selectedFilter)) {
            return;
        }
        historyFragment.selectedFilter = selectedValue;
        historyFragment.resetAndLoad();
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
