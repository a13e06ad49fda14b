/*
 * Turns a spinner selection into a filter string on the history fragment. It resets and reloads
 * the history only when the filter changes.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public final class FilterSelectionListener implements AdapterView.OnItemSelectedListener {
    public final HistoryFragment fragment;
    public final String[] filterValues;

    public FilterSelectionListener(HistoryFragment fragment, String[] filterValues) {
        this.fragment = fragment;
        this.filterValues = filterValues;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Position 0, or any index past the array, becomes the empty filter. For example, position
        // 2 with three values picks filterValues[2].
        String selected = position > 0 && position < filterValues.length
                ? filterValues[position] : "";
        // Returning early when the same item is selected again avoids a needless reset and reload.
        if (selected.equals(fragment.selectedFilter)) return;
        fragment.selectedFilter = selected;
        fragment.resetAndLoad();
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {}
}
