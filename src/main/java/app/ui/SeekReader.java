package app.ui;

import android.widget.SeekBar;

/** Reads a seek bar whose progress 0 stands for min. */
public final class SeekReader implements ValueProvider {
    public final int min;
    public final SeekBar bar;

    public SeekReader(int min, SeekBar bar) {
        this.min = min;
        this.bar = bar;
    }

    @Override
    public final String getValue() {
        return String.valueOf(min + bar.getProgress());
    }
}
