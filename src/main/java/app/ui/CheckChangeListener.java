/*
 * Re-runs the owning FormBuilder's rules each time a compound button changes, whatever its new
 * checked state is.
 */
package app.ui;

import android.widget.CompoundButton;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final FormBuilder owner;

    public CheckChangeListener(FormBuilder builder) {
        owner = builder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.rules.apply();
    }
}
