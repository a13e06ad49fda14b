/*
 * Re-runs the form's visibility rules whenever a spinner selection changes or is cleared, so
 * dependent fields follow the current choice.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public final class FormSelectionListener implements AdapterView.OnItemSelectedListener {

    public final FormBuilder builder;

    public FormSelectionListener(FormBuilder b) { this.builder = b; }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        builder.rules.apply();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        builder.rules.apply();
    }
}
