/*
 * Compares objects in one of three ways, chosen by the kind passed to the constructor. Kind 0
 * orders map entries by their Integer value, highest first. Kind 1 orders ServiceConfigData by
 * count, lowest first. Any other kind puts OrderInfo whose isTerminal is false before those where
 * it is true.
 */
package app.ui;

import java.util.Comparator;
import java.util.Map;

public final class KeyedComparator implements Comparator {
    public final int kind;

    public KeyedComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        switch (this.kind) {
            case 0: {
                Map.Entry e1 = (Map.Entry) lhs;
                Map.Entry e2 = (Map.Entry) rhs;
                // The arguments are swapped so that larger values sort first: for values 5 and 2
                // this computes Integer.compare(2, 5), which is negative, so the 5 entry comes
                // ahead.
                return Integer.compare((Integer) e2.getValue(), (Integer) e1.getValue());
            }
            case 1: {
                ServiceConfigData a = (ServiceConfigData) lhs;
                ServiceConfigData b = (ServiceConfigData) rhs;
                // reading the field makes sure the class is initialised
                String tierGold = ServiceListPanel.TIER_GOLD;
                return a.count - b.count;
            }
            default: {
                OrderInfo a = (OrderInfo) lhs;
                OrderInfo b = (OrderInfo) rhs;
                // reading the field makes sure the class is initialised
                int selectedFilter = OrdersFragment.selectedFilter;
                return Boolean.compare(a.isTerminal(), b.isTerminal());
            }
        }
    }
}
