package app.ui;

public abstract class PaddedCodeWriter extends Gs1BarcodeBuilder {
  public PaddedCodeWriter(BitArray row) {
    super(row);
  }

  public final void appendCode(StringBuilder result, int offset, int var) {
    int workingVar = helper.readBits(offset, var);
    appendPrefix(result, workingVar);
    int truncated = trimValue(workingVar);
    // Left-pad the value with zeros to six digits.
    int divisor = 100000;
    for (int i = 0; i < 5; ++i) {
      if (truncated / divisor == 0) {
        result.append('0');
      }
      divisor /= 10;
    }
    result.append(truncated);
  }

  public abstract void appendPrefix(StringBuilder result, int firstThreeDigits);

  public abstract int trimValue(int fullWeight);
}
