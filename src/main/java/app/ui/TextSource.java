package app.ui;

/**
 *<p>Abstract class representing a strategy to read a dataset, given a set of information in BitArray
 * format to parse.</p>
 */
public abstract class TextSource {

  public final BitArray context;
  public final BufferHelper helper;

  public TextSource(BitArray information) {
    this.context = information;
    this.helper = new BufferHelper(information);
  }

  public abstract String read() throws NotFoundException, CachedException;
}
