/*
 * Selects the orders filter at a fixed index on click and redraws the fragment's already loaded
 * orders; the selection lives in a static field shared by every listener and fragment instance.
 */
package app.ui;

import android.view.View;

public final class FilterClickListener implements View.OnClickListener {
    public final OrdersFragment filter;
    public final int index;

    public FilterClickListener(OrdersFragment fragment, int i) {
        this.filter = fragment;
        this.index = i;
    }

    @Override
    public final void onClick(View v) {
        // Re-render only when the selected filter changes
        if (OrdersFragment.selectedFilter != index) {
            OrdersFragment.selectedFilter = index;
            filter.showOrders(filter.orders);
        }
    }
}
