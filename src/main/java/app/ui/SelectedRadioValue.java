/*
 * Reports the option text of the checked radio button as a form value.
 */
package app.ui;

import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public final class SelectedRadioValue implements ValueProvider {

    public final RadioGroup radioGroup;
    public final List options;

    public SelectedRadioValue(RadioGroup group, ArrayList opts) {
        radioGroup = group;
        options = opts;
    }

    @Override
    public final String getValue() {
        int id = radioGroup.getCheckedRadioButtonId();
        // Button ids are treated as 1-based positions in options, so id 2 gives options.get(1). No
        // selection (-1) or an out-of-range id gives "".
        if (id < 1 || id > options.size()) return "";
        return (String) options.get(id - 1);
    }
}
