package app.ui;

/**
 * Writes the application identifier 3103, or 3202/3203 depending on the value,
 * for the selected variant.
 */
public final class PrefixedFormatter extends Gs1Barcode {

  public final int prefix;

  public PrefixedFormatter(int prefix, BitArray information) {
    super(information);
    this.prefix = prefix;
  }

  @Override
  public final void appendHeader(StringBuilder buf, int count) {
    switch (prefix) {
      case 0:
        buf.append("(3103)");
        break;
      default:
        buf.append(count < 10000 ? "(3202)" : "(3203)");
        break;
    }
  }

  @Override
  public final int computeCheckDigit(int remainder) {
    switch (prefix) {
      case 0:
        return remainder;
      default:
        return remainder < 10000 ? remainder : remainder - 10000;
    }
  }
}
