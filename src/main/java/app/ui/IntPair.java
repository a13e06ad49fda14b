/*
 * Immutable row and column pair usable as a map key, compared field by field.
 */
package app.ui;

public class IntPair {

    public final int row;

    public final int column;

    public IntPair(int row, int column) {
        this.row = row;
        this.column = column;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof IntPair)) {
            return false;
        }

        IntPair other = (IntPair) obj;
        return this.row == other.row && this.column == other.column;
    }

    @Override
    public final int hashCode() {
        // Order is lost in the hash: (2,3) and (3,2) both give 1, while equals still tells them
        // apart.
        return this.row ^ this.column;
    }

    @Override
    public final String toString() {
        // Row 2, column 3 prints as 2(3).
        return this.row + "(" + this.column + ')';
    }
}
