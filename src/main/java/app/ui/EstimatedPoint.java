/*
 * A FloatPoint that also carries the module size estimated at that position.
 */
package app.ui;

public final class EstimatedPoint extends FloatPoint {

    public final float estimatedModuleSize;

    public EstimatedPoint(float x, float y, float estimatedModuleSize) {
        super(x, y);
        this.estimatedModuleSize = estimatedModuleSize;
    }
}
