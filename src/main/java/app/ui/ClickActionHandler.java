/*
 * Routes clicks on the service list panel by action code. Code 0 shows the locked dialog, codes 1
 * and 2 switch the tier filter to silver or gold, and any other code runs a text search.
 */
package app.ui;

import android.view.View;

public final class ClickActionHandler implements View.OnClickListener {
    public final int action;
    public final ServiceListPanel owner;

    public ClickActionHandler(ServiceListPanel owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                owner.activity.showLockedDialog();
                break;
            case 1:
                String silver = ServiceListPanel.TIER_SILVER;
                // Tapping the tier that is already selected does nothing, so the tabs and the
                // filter are rebuilt only on a real change.
                if (!silver.equals(owner.selectedTier)) {
                    owner.selectedTier = silver;
                    owner.updateTierTabs();
                    owner.applyTierFilter();
                    break;
                }
                break;
            case 2:
                String gold = ServiceListPanel.TIER_GOLD;
                if (!gold.equals(owner.selectedTier)) {
                    owner.selectedTier = gold;
                    owner.updateTierTabs();
                    owner.applyTierFilter();
                    break;
                }
                break;
            default:
                // The query is stored before filtering so that applyTierFilter sees the new text;
                // the keyboard is hidden only after the list has been filtered.
                owner.query = CharsetMode.readText(owner.searchInput);
                owner.applyTierFilter();
                owner.hideKeyboard();
                break;
        }
    }
}
