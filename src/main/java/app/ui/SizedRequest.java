/*
 * Extends BinaryBitmap with a compact flag plus minimum count, maximum count and step values, all
 * stored as the constructor receives them.
 */
package app.ui;

public final class SizedRequest extends BinaryBitmap {
    public final boolean compact;
    public final int minCount;
    public final int maxCount;
    public final int step;

    public SizedRequest(BitMatrix matrix, FloatPoint[] points, boolean compact, int minCount, int maxCount, int step) {
        super(matrix, points);
        this.compact = compact;
        this.minCount = minCount;
        this.maxCount = maxCount;
        this.step = step;
    }
}
