/*
 * Routes clicks for HistoryFragment by mode: 0 opens a date picker for the tapped field, 1
 * reloads, 2 applies the search text and reloads, and any other value goes back one page.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

public final class ClickDispatcher implements View.OnClickListener {
    public final int mode;
    public final HistoryFragment fragment;

    public ClickDispatcher(HistoryFragment historyFragment, int mode) {
        this.mode = mode;
        this.fragment = historyFragment;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        HistoryFragment historyFragment = this.fragment;
        switch (mode) {
            case 0:
                EditText editText = (EditText) view;
                // The picker opens on today's date, and DatePickedListener mode 1 writes the
                // chosen date into the same field that was clicked.
                Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(historyFragment.getActivity(), new DatePickedListener(editText, 1), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case 1:
                historyFragment.resetAndLoad();
                break;
            case 2:
                // A pending refreshTask post is removed first so it cannot run after this explicit
                // search; filterKey keeps its old value when the search field is null.
                historyFragment.mainHandler.removeCallbacks(historyFragment.refreshTask);
                EditText searchInput = historyFragment.imeiSearchInput;
                if (searchInput != null) {
                    historyFragment.filterKey = CharsetMode.readText(searchInput);
                }
                historyFragment.resetAndLoad();
                break;
            default:
                historyFragment.goToPage(historyFragment.currentPage - 1);
                break;
        }
    }
}
