package app.ui;

/**
 * Reads an 84-bit field: application id, a formatted value and, unless the
 * stored date is 38400, a date written as YYMMDD.
 */

public final class DatedCodeFormatter extends DigitFormatter {

  public final String extension;
  public final String tag;

  public DatedCodeFormatter(BitArray information, String asciiTag, String ai) {
    super(information);
    this.extension = ai;
    this.tag = asciiTag;
  }

  @Override
  public final String read() throws NotFoundException {
    if (context.size != 84) {
      throw NotFoundException.getInstance();
    }
    StringBuilder buf = new StringBuilder();
    this.appendApplicationId(buf, 8);
    this.appendFormatted(buf, 48, 20);
    int deal = helper.readBits(68, 16);
    if (deal != 0x9600) {
      buf.append('(').append(extension).append(')');

      int day = deal % 32;
      deal /= 32;
      int mod = deal % 12 + 1;
      deal /= 12;
      if (deal / 10 == 0) {
        buf.append('0');
      }
      buf.append(deal);
      if (mod / 10 == 0) {
        buf.append('0');
      }
      buf.append(mod);
      if (day / 10 == 0) {
        buf.append('0');
      }
      buf.append(day);
    }
    return buf.toString();
  }

  @Override
  public final void appendHeader(StringBuilder buf, int count) {
    buf.append('(').append(tag).append(count / 100000).append(')');
  }

  @Override
  public final int computeCheckDigit(int remainder) {
    return remainder % 100000;
  }
}
