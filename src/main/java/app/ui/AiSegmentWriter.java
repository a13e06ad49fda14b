package app.ui;

public final class AiSegmentWriter extends SegmentWriter {
  public final int weightThreshold;

  public AiSegmentWriter(int gtin, BitArray row) {
    super(row);
    this.weightThreshold = gtin;
  }

  @Override
  public final int trimValue(int workingValue) {
    if (weightThreshold != 0) {
      if (workingValue < 10000) {
        return workingValue;
      }
      return workingValue - 10000;
    } else {
      return workingValue;
    }
  }

  @Override
  public final void appendPrefix(StringBuilder result, int initialValue) {
    if (weightThreshold != 0) {
      if (initialValue < 10000) {
        result.append("(3202)");
      } else {
        result.append("(3203)");
      }
    } else {
      result.append("(3103)");
    }
  }
}
