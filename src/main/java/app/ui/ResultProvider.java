package app.ui;

public abstract class ResultProvider  {

  public final BitArray owner;
  public final BufferHelper helper;

  public ResultProvider(BitArray row) {
    owner = row;
    helper = new BufferHelper(row);
  }

  public abstract String compute() throws NotFoundException, PreallocatedException;

}
