package app.ui;

/**
 * A 60-bit RSS Expanded field: header, the 40-bit GTIN and a 15-bit weight whose AI the subclass writes.
 */
public abstract class SegmentWriter extends PaddedCodeWriter {

  public SegmentWriter(BitArray row) {
    super(row);
  }

  @Override
  public final String compute() throws NotFoundException {
    if (owner.size != 60) {
      throw NotFoundException.getInstance();
    }
    StringBuilder result = new StringBuilder();
    appendGtin14(result, 5);
    appendCode(result, 45, 15);
    return result.toString();
  }
}
