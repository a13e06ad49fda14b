/*
 * Immutable two-dimensional point with value equality, whose distance method measures
 * straight-line distance through UiHelper.euclidean.
 */
package app.ui;

public class FloatPoint {
    public final float posX;
    public final float posY;

    public FloatPoint(float distX, float diffY) { posX = distX; posY = diffY; }

    /**
     * Coordinates are compared with float ==, so a point holding NaN never equals any point,
     * itself included.
     */
    @Override public final boolean equals(Object other) { if (other instanceof FloatPoint) { FloatPoint that = (FloatPoint) other; return posX == that.posX && posY == that.posY; } return false; }

    /**
     * Mixes the raw bit patterns of both coordinates, weighting x by 31 so that swapped
     * coordinates usually hash differently.
     */
    @Override public final int hashCode() { return 31 * Float.floatToIntBits(posX) + Float.floatToIntBits(posY); }

    @Override public final String toString() { return "(" + posX + ',' + posY + ')'; }

    public static float distance(FloatPoint pattern1, FloatPoint pattern2) { return UiHelper.euclidean(pattern1.posX, pattern1.posY, pattern2.posX, pattern2.posY); }
}
