package app.ui;

import android.widget.EditText;

/** Reads a text field of the form (kind 0 number stepper, 1 IMEI lines, 2 text, 3 date), trimmed. */
public final class TextReader implements ValueProvider {
    public final EditText field;
    public final int kind;

    public TextReader(EditText field, int kind) {
        this.field = field;
        this.kind = kind;
    }

    @Override
    public final String getValue() {
        return field.getText().toString().trim();
    }
}
