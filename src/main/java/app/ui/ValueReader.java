package app.ui;

import android.widget.CompoundButton;
import android.widget.Spinner;

/** Reads a form value: kinds 0, 2, 3 a check box / switch / tile ("true" or "false"), 1 a fixed value, 4 a spinner. */
public final class ValueReader implements ValueProvider {
    public final Object source;
    public final int kind;

    public ValueReader(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public final String getValue() {
        switch (kind) {
            case 1:
                return source == null ? "" : (String) source;
            case 4: {
                Object item = ((Spinner) source).getSelectedItem();
                return item == null ? "" : item.toString();
            }
            default:
                return String.valueOf(((CompoundButton) source).isChecked());
        }
    }
}
