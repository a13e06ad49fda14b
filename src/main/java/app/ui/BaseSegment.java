package app.ui;

/** A segment of encoded data in one encoding mode. */
public abstract class BaseSegment {
  public final int mode;

  public BaseSegment(int mode) {
    this.mode = mode;
  }
}
