/*
 * Turns a SeekBar position into a form value by adding a fixed offset. Example: progress 3 with
 * offset 1 gives "4".
 */
package app.ui;

import android.widget.SeekBar;

public final class SeekBarValue implements ValueProvider {
    public final int offset;
    public final SeekBar seekBar;

    public SeekBarValue(int offset, SeekBar seekBar) {
        this.offset = offset;
        this.seekBar = seekBar;
    }

    @Override
    public final String getValue() {
        return String.valueOf(seekBar.getProgress() + offset);
    }
}
