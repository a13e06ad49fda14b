/*
 * Immutable int with a boolean tag; newUntagged and newTagged build instances with the tag false
 * or true.
 */
package app.ui;

public final class IntFlag {
    public final boolean tagged;
    public final int value;

    public IntFlag(int v, boolean t) {
        tagged = t;
        value = v;
    }

    public static IntFlag newUntagged(int v) {
        return new IntFlag(v, false);
    }

    public static IntFlag newTagged(int v) {
        return new IntFlag(v, true);
    }
}
