/*
 * Supplies an EditText's contents as a form value through CharsetMode.readText. Every sourceKind
 * takes that same path, so the kind does not change the result.
 */
package app.ui;

import android.widget.EditText;

public final class EditTextValue implements ValueProvider {

    public final EditText editText;
    public final int sourceKind;

    public EditTextValue(EditText edit, int kind) {
        sourceKind = kind;
        editText = edit;
    }

    @Override
    public final String getValue() {
        switch (sourceKind) {
          case 0:
            return CharsetMode.readText(editText);
          case 1:
            return CharsetMode.readText(editText);
          case 2:
            return CharsetMode.readText(editText);
          default:
            return CharsetMode.readText(editText);
        }
    }
}
