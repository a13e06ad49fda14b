/*
 * Editor-action listener where kind picks both the cast of target and the action. It hides the
 * keyboard for a ServiceListPanel, reloads a HistoryFragment, searches an OrdersFragment, or hides
 * a SearchBar's soft keyboard; a kind that does not match the target's type throws
 * ClassCastException.
 */
package app.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;
    public EditorActionHandler(Object target, int kind) { this.kind = kind; this.target = target; }
    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean consumed = false;
        switch (kind) {
            case 0: {
                ((ServiceListPanel) target).hideKeyboard();
                consumed = true;
                break;
            }
            case 1: {
                HistoryFragment owner = (HistoryFragment) target;
                // Only the search action is handled; any other action returns false so default
                // handling runs.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    consumed = false;
                } else {
                    // Pending refreshTask is cancelled before the normalized input is stored and
                    // the list reloaded, so only this reload runs.
                    owner.mainHandler.removeCallbacks(owner.refreshTask);
                    owner.filterKey = CharsetMode.readText(owner.imeiSearchInput);
                    owner.resetAndLoad();
                    consumed = true;
                }
                break;
            }
            case 2: {
                OrdersFragment ordersFragment = (OrdersFragment) target;
                // Key events other than ACTION_DOWN are consumed without searching, so a hardware
                // Enter searches once rather than on both down and up; a null event searches.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                ordersFragment.performSearch();
                consumed = true;
                break;
            }
            default:
                SearchBar searchBar = (SearchBar) target;
                InputMethodManager imm = (InputMethodManager) searchBar.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(searchBar.input.getWindowToken(), 0);
                }
                consumed = true;
                break;
        }
        return consumed;
    }
}
