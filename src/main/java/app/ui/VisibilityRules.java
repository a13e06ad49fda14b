/*
 * Shows or hides form rows according to rules whose dependsOn pairs name a field and the value it
 * must hold. apply reads current values from the FormBuilder behind provider and sets each
 * dependent row VISIBLE or GONE.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class VisibilityRules {
    public final Map labels;
    public final Map views;
    public final CallbackAdapter provider;
    public List rules;
    public SearchQueryWatcher state;
    public boolean enabled = false;

    public VisibilityRules(LinkedHashMap labels,
                    LinkedHashMap views,
                    CallbackAdapter provider) {
        this.labels = labels;
        this.views = views;
        this.provider = provider;
    }

    public static boolean matches(FieldSpec scanRecord,
                                   LinkedHashMap<String, String> values) {
        // Every pair must match; a missing value counts as "", and an empty dependsOn always
        // matches.
        for (NamePair namePair : scanRecord.dependsOn) {
            String value = values.get(namePair.raw);
            if (value == null) value = "";
            if (!value.equals(namePair.display)) return false;
        }
        return true;
    }

    public void apply() {
        // Does nothing until rules is set.
        if (this.rules == null) return;

        LinkedHashMap<String, String> values = ((FormBuilder) provider.value).collectValues();

        for (FieldSpec rule : (List<FieldSpec>) this.rules) {
            // Rules without dependencies are skipped, leaving their rows untouched; a rule pairing
            // "type" with "A" hides its row when type holds "B".
            if (!rule.dependsOn.isEmpty()) {
                LinearLayout view = (LinearLayout) views.get(rule.name);
                if (view != null) {
                    view.setVisibility(matches(rule, values) ? View.VISIBLE : View.GONE);
                }
            }
        }

    }
}
