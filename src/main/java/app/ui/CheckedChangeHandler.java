/*
 * Handles a checkbox toggle in a SectionVisibility form: checking a box unchecks others with the
 * same non-blank icon, then section visibility is refreshed and a progress value is recomputed
 * from the weighted items. The section's syncing flag marks that cascade, and boxes are looked up
 * by item name in checkboxesByKey.
 */
package app.ui;

import android.widget.CompoundButton;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final SectionVisibility section;
    public final String key;

    public CheckedChangeHandler(SectionVisibility section, String key) {
        this.section = section;
        this.key = key;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SectionVisibility section = this.section;
        Map map = section.checkboxesByKey;
        // Runs only for a check, and not while syncing is set by a cascade already in progress.
        if (isChecked && !section.syncing) {
            // Stays empty when no item has this key, which the blank test below treats as no
            // group.
            String icon = "";
            for (ServiceItem serviceItem : (List<ServiceItem>) section.sections) {
                if (this.key.equals(serviceItem.name)) {
                    icon = serviceItem.icon;
                    break;
                }
            }
            // Items sharing the same group uncheck each other.
            if (icon != null && !icon.trim().isEmpty()) {
                section.syncing = true;
                for (ServiceItem otherItem : (List<ServiceItem>) section.sections) {
                    if (!this.key.equals(otherItem.name) && icon.equals(otherItem.icon)) {
                        CompoundButton compoundButton = (CompoundButton) map.get(otherItem.name);
                        if (compoundButton != null && compoundButton.isChecked()) {
                            compoundButton.setChecked(false);
                        }
                    }
                }
                section.syncing = false;
            }
        }
        // Runs on every toggle, checked or not, since refresh re-reads all form values.
        section.refresh();
        if (section.syncState == null || section.sections == null) {
            return;
        }
        boolean hasWeighted = false;
        HashSet availableKeys = new HashSet();
        HashSet checkedKeys = new HashSet();
        for (ServiceItem weightedItem : (List<ServiceItem>) section.sections) {
            if (weightedItem.weight != null) {
                CompoundButton compoundButton = (CompoundButton) map.get(weightedItem.name);
                if (compoundButton != null) {
                    availableKeys.add(weightedItem.name);
                    if (compoundButton.isChecked()) {
                        checkedKeys.add(weightedItem.name);
                    }
                }
                // Any item with a weight enables the update even if it has no checkbox, but only
                // items with a checkbox enter availableKeys, and only checked ones enter
                // checkedKeys.
                hasWeighted = true;
            }
        }
        if (hasWeighted) {
            QueryCallback queryCallback = section.syncState;
            double completionRatio = UiHelper.completionRatio(section.sections, checkedKeys, availableKeys);
            queryCallback.owner.setProgress(completionRatio);
        }
    }
}
