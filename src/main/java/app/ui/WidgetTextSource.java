/*
 * Produces a string from a stored UI object, chosen by kind. Kind 1 returns the object itself as a
 * string. Kinds 0, 2 and 3 cast it to a check box, switch or compound button and return a value
 * from Decryptor.fogger.decrypt. Any other kind reads a spinner's selected item.
 */
package app.ui;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

public final class WidgetTextSource implements ValueProvider {

    public final int    kind;
    public final Object widget;

    public WidgetTextSource(Object widget, int kind) {
        this.kind = kind;
        this.widget = widget;
    }
   
    @Override
    public String getValue() {
        Object text;
        byte[] key = {};
        byte[] str = {};
        switch (this.kind){
            case 1:
                // The widget must match its kind; a wrong type fails with ClassCastException at
                // the cast.
                return (String) widget;
            case 2:
                return ((Switch)widget).isChecked() ? Decryptor.fogger.decrypt(str, key) : Decryptor.fogger.decrypt(str, key);
            case 3:
                return ((CompoundButton)widget).isChecked() ? Decryptor.fogger.decrypt(str, key) : Decryptor.fogger.decrypt(str, key);
            case 0:
                return ((CheckBox)widget).isChecked() ? Decryptor.fogger.decrypt(str, key) : Decryptor.fogger.decrypt(str, key);
            default:
                // A spinner with no selected item yields an empty string rather than null.
                Object selected = ((Spinner)widget).getSelectedItem();
                text = selected == null ? "" : selected.toString();
                return (String)text;
        }
    }
}
