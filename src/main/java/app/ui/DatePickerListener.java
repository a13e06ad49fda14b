package app.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Locale;

/**
 * DateSetListener that writes the picked date into an EditText.
 *
 * <p>Modes:</p>
 * <ul>
 *   <li>0: formats with its own pattern, Locale.US</li>
 *   <li>any other value: formats with DateFormats.dateFormat, Locale.US</li>
 * </ul>
 */
public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final int mode;
    public final EditText target;

    public DatePickerListener(EditText target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onDateSet(DatePicker view, int y, int m, int d) {
        if (mode == 0) {
            target.setText(String.format(Locale.US, StringDecryptor.fog.decrypt(new byte[] {}, new byte[] {}), y, m + 1, d));
        } else {
            String pattern = DateFormats.dateFormat;
            target.setText(String.format(Locale.US, pattern, y, m + 1, d));
        }
    }
}
