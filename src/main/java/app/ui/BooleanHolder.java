/*
 * Immutable holder for a single boolean that is fixed when constructed.
 */
package app.ui;

public final class BooleanHolder {
    public final boolean value;

    public BooleanHolder(boolean val) {
        value = val;
    }
}
