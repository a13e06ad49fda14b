/*
 * Holds row-indicator numbers. With variant 1 the constructor stores its arguments in a different
 * order: the third becomes rowOffsetB, the fourth parity and the fifth checksumBase. In that case
 * rowValue stays -1 until computeRowValue runs. For any other variant, rowValue starts as parity +
 * checksumBase.
 */
package app.ui;

public final class ParityRow {

    public final int variant;
    public final int rowOffsetA;
    public final int rowOffsetB;
    public final int parity;
    public final int checksumBase;
    public int rowValue;

    public ParityRow(int rowOffsetA, int parity, int checksumBase, int rowOffsetB, int variant) {
        this.variant = variant;
        if (variant != 1) {
            this.rowOffsetA = rowOffsetA;
            this.rowOffsetB = rowOffsetB;
            this.parity = parity;
            this.checksumBase = checksumBase;
            rowValue = parity + checksumBase;
        } else {
            this.rowValue = -1;
            this.rowOffsetA = rowOffsetA;
            this.rowOffsetB = parity;
            this.parity = checksumBase;
            this.checksumBase = rowOffsetB;
        }
    }

    public final boolean matchesParity(int rowCount) {
        if (rowCount == -1) {
            return false;
        }
        // Example: rowCount 5 gives 5 % 3 = 2, so only a parity of 6 matches. A rowCount of -1
        // never matches.
        return parity == (rowCount % 3) * 3;
    }

    public final void computeRowValue() {
        // Uses integer division throughout. Example: checksumBase 65 and parity 7 give (65 / 30) *
        // 3 = 6, plus 7 / 3 = 2, so rowValue is 8.
        int offset = (checksumBase / 30) * 3;
        rowValue = offset + parity / 3;
    }

    @Override
    public final String toString() {
        switch (variant) {
            case 1:
                return "" + rowValue + '|' + checksumBase;
            default:
                return super.toString();
        }
    }
}
