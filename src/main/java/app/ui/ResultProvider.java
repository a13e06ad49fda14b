package app.ui;

public abstract class ResultProvider  {

  public final BitArray owner;
  public final CopyAction helper;

  public ResultProvider(BitArray row) {
    owner = row;
    helper = new CopyAction(row);
  }

  public abstract String compute() throws NotFoundException, PreallocatedException;

}
