/*
 * Writes a date chosen in a DatePickerDialog into an EditText as text, using a format picked by
 * mode.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public final class DatePickedListener implements DatePickerDialog.OnDateSetListener {
    public final int mode;
    public final EditText target;

    public DatePickedListener(EditText target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        TextView input = this.target;
        switch (this.mode) {
            case 0:
                // DatePicker months are zero-based, so month + 1 is used; a March pick gives month
                // 2 and is written as 3.
                Object[] args = {Integer.valueOf(year), Integer.valueOf(month + 1), Integer.valueOf(day)};
                byte[] data = new byte[0];
                byte[] key = new byte[0];
                input.setText(
                        String.format(Locale.US, Decryptor.fogger.decrypt(data, key), args));
                break;
            default:
                // Every mode other than 0 formats with HistoryFragment.labelText; Locale.US keeps
                // digits the same on any device locale.
                input.setText(String.format(
                        Locale.US, HistoryFragment.labelText, Integer.valueOf(year),
                        Integer.valueOf(month + 1), Integer.valueOf(day)));
                break;
        }
    }
}
