/*
 * Immutable pair of an int and a boolean; valueOf builds an unflagged value and flagged builds a
 * flagged one.
 */
package app.ui;

public final class FlaggedValue {
    public final boolean flag;
    public final int value;

    public FlaggedValue(int value, boolean flag) {
        this.flag = flag;
        this.value = value;
    }

    public static FlaggedValue valueOf(int value) {
        return new FlaggedValue(value, false);
    }

    public static FlaggedValue flagged(int value) {
        return new FlaggedValue(value, true);
    }
}
