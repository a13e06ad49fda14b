/*
 * Shows or hides form sections by the current form values. refresh asks the FormBuilder behind
 * formSource for its values and shows each conditioned ServiceItem's layout only when every
 * condition matches. sections and syncState start null and are set from outside.
 */
package app.ui;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SectionVisibility {
    public final Map checkboxesByKey;
    public final Map viewsByKey;
    public final PendingRequest formSource;
    public List sections;
    public QueryCallback syncState;
    public boolean syncing = false;

    public SectionVisibility(LinkedHashMap checkboxesByKey, LinkedHashMap viewsByKey, PendingRequest formSource) {
        this.checkboxesByKey = checkboxesByKey;
        this.viewsByKey = viewsByKey;
        this.formSource = formSource;
    }

    public static boolean matchesAll(ServiceItem section, LinkedHashMap fieldValues) {
        for (KeyValue child : (ArrayList<KeyValue>) section.children) {
            String value = (String) fieldValues.get(child.key);
            // A field with no value counts as empty text, so a condition whose value is the empty
            // string matches it.
            if (value == null) {
                value = "";
            }
            if (!value.equals(child.value)) {
                return false;
            }
        }
        return true;
    }

    public final void refresh() {
        if (this.sections == null) {
            return;
        }
        LinkedHashMap values = ((FormBuilder) this.formSource.target).collectValues();
        for (ServiceItem section : (List<ServiceItem>) this.sections) {
            // Items without conditions are left alone, though matchesAll would return true for
            // them.
            if (!section.children.isEmpty()) {
                LinearLayout linearLayout = (LinearLayout) this.viewsByKey.get(section.name);
                if (linearLayout != null) {
                    // 0 and 8 are View.VISIBLE and View.GONE, so hidden sections take no space.
                    linearLayout.setVisibility(matchesAll(section, values) ? 0 : 8);
                }
            }
        }
    }
}
