/*
 * A FloatPoint that also carries a score and a rank, both fixed at construction.
 */
package app.ui;

public final class ScoredPoint extends FloatPoint {
    public final int rank;
    public final float score;

    public ScoredPoint(float x, float y, float score, int rank) {
        super(x, y);
        this.score = score;
        this.rank = rank;
    }
}
