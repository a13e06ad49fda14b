/*
 * Updates a label from the seek bar's position and then asks the form to refresh.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Shows the chosen value and refreshes the form when the seek bar moves.
 */
public final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {

    public final FormBuilder owner;
    public final TextView valueView;
    public final ServiceItem source;
    /**
     * Added to the bar's progress so the shown number starts at offset instead of 0.
     */
    public final int offset;

    public SeekProgressListener(FormBuilder owner, TextView valueView,
                                ServiceItem source, int offset) {
        this.owner = owner;
        this.valueView = valueView;
        this.source = source;
        this.offset = offset;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label joins the source value, a fixed decrypted string and offset + progress; for
        // example, offset 1 and progress 4 show 5.
        valueView.setText(source.value
                + Decryptor.fogger.decrypt(new byte[]{90, 67}, new byte[]{}) + (offset + progress));
        owner.refresher.refresh();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
