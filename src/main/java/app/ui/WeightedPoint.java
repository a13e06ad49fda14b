package app.ui;

/**
 * A point that also carries a float value and an int value.
 */
public final class WeightedPoint extends FloatPoint {
  public final float weight;
  public final int index;

  public WeightedPoint(float x, float y, float weight, int index) {
    super(x, y);
    this.weight = weight;
    this.index = index;
  }
}
