/*
 * Routes one click on the orders screen to the fragment by an action code fixed at construction;
 * the fragment does the work itself.
 */
package app.ui;

import android.view.View;

public final class FilterActionListener implements View.OnClickListener {
    public final int action;
    public final OrdersFragment filterBar;

    public FilterActionListener(OrdersFragment fragment, int i) {
        this.action = i;
        this.filterBar = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Codes 1 and 2 both reload the orders, 0 clears the search, and every other value,
        // negative ones included, runs a search.
        switch (action) {
            case 0: filterBar.clearSearch(); break;
            case 1: filterBar.loadOrders(); break;
            case 2: filterBar.loadOrders(); break;
            default: filterBar.performSearch();
        }
    }
}
