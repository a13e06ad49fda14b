/*
 * Re-runs the owning FormBuilder's rules each time the selection in a radio group changes,
 * whichever button is now checked.
 */
package app.ui;

import android.widget.RadioGroup;

public final class RadioChangeListener implements RadioGroup.OnCheckedChangeListener {

    public final FormBuilder owner;

    public RadioChangeListener(FormBuilder builder) {
        owner = builder;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        owner.rules.apply();
    }
}
