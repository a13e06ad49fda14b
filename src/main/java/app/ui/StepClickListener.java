/*
 * Steps a number field down or up by one. Empty or unreadable text counts as 0. Kind 0 subtracts
 * one but never goes below 0, any other kind adds one, and the result replaces the field's text.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

/** The minus (kind 0) or plus (kind 1) button of a number field. */
public final class StepClickListener implements View.OnClickListener {
    public final EditText field;
    public final int kind;

    public StepClickListener(EditText field, int kind) {
        this.field = field;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        int value;
        try {
            value = Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            value = 0;
        }
        value = kind == 0 ? Math.max(0, value - 1) : value + 1;
        field.setText(String.valueOf(value));
    }
}
