package app.ui;

import android.widget.RadioGroup;

import java.util.ArrayList;

/** Reads the chosen option of a radio group whose buttons have ids 1..n in option order. */
public final class RadioReader implements ValueProvider {
    public final RadioGroup group;
    public final ArrayList options;

    public RadioReader(RadioGroup group, ArrayList options) {
        this.group = group;
        this.options = options;
    }

    @Override
    public final String getValue() {
        int index = group.getCheckedRadioButtonId() - 1;
        return index >= 0 && index < options.size() ? String.valueOf(options.get(index)) : "";
    }
}
