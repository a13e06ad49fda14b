/*
 * Holds one row's numeric parameters. kind 1 stores its constructor arguments in a different order
 * and starts with key -1, while every other kind computes key at once. matches tests a row index
 * against phase, computeKey derives key from period and phase, and toString prints key and period
 * for kind 1.
 */
package app.ui;

public final class SymbolRow {

    public final int kind;
    public final int base;
    public final int span;
    public final int phase;
    public final int period;
    public int key;

    public SymbolRow(int base, int phase, int period, int span, int kind) {
        this.kind = kind;
        // For kinds other than 1 the fields take their arguments as named and key is phase +
        // period. For kind 1, span takes the phase argument, phase the period argument and period
        // the span argument.
        if (kind != 1) {
            this.base = base;
            this.span = span;
            this.phase = phase;
            this.period = period;
            key = phase + period;
            return;
        }
        // Kind 1 takes its values in another order and starts without a key.
        key = -0x01;
        this.base = base;
        this.span = phase;
        this.phase = period;
        this.period = span;
    }

    public final boolean matches(int rowIndex) {
        if (rowIndex != -0x01) {
            // A row matches when (rowIndex mod 3) times 3 equals phase, and -1 never matches; for
            // example, rowIndex 5 gives 2 * 3 = 6, which matches phase 6.
            int v = rowIndex % 0x03 * 0x03;
            if (v == this.phase) return true;
        }
        return false;
    }

    public final void computeKey() {
        // Uses integer division: period 65 and phase 7 give 65 / 30 * 3 = 6, plus 7 / 3 = 2, so
        // key is 8.
        int v = this.period / 0x1e * 0x03;
        key = v + this.phase / 0x03;
    }

    @Override
    public final String toString() {
        // Only kind 1 prints "key|period"; every other kind uses Object's default text.
        switch (kind) {
            case 0x1: return key + "|" + period;
            default: return super.toString();
        }
    }
}
