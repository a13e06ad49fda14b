/*
 * Holds an id, a cuts array, and two points on one row, running from start to end.
 */
package app.ui;

public final class SegmentKey {
    public final int id;
    public final int[] cuts;
    public final FloatPoint[] points;

    public SegmentKey(int id, int[] cuts, int start, int end, int row) {
        this.id = id;
        this.cuts = cuts;
        this.points = new FloatPoint[]{new FloatPoint(start, row), new FloatPoint(end, row)};
    }

    /**
     * Equality and hashCode use only the id, so keys with equal ids match in hash collections even
     * when their cuts or points differ.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof SegmentKey)) {
            return false;
        }
        return this.id == ((SegmentKey) obj).id;
    }

    @Override
    public final int hashCode() {
        return this.id;
    }
}
