/*
 * Keeps a seek bar's label showing the field label, a decrypted constant and the value index +
 * progress, and re-runs the form visibility rules on each change.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

public final class ProgressListener implements SeekBar.OnSeekBarChangeListener {

    public final FormBuilder builder;
    public final TextView label;
    public final FieldSpec record;
    public final int index;

    public ProgressListener(FormBuilder b, TextView label, FieldSpec i, int index) {
        this.builder = b;
        this.label = label;
        this.record = i;
        this.index = index;
    }

    @Override
    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        // index shifts the raw progress, so index 1 with progress 4 shows 5. fromUser is ignored,
        // so changes made in code update the label too.
        label.setText(record.label +
            StringDecryptor.fog.decrypt(new byte[]{-14, -32}, new byte[0]) + (index + progress));
        builder.rules.apply();
    }

    @Override public void onStartTrackingTouch(SeekBar sb) {}
    @Override public void onStopTrackingTouch(SeekBar sb) {}
}
