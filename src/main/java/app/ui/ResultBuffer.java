/*
 * Four text builders and three counters held together. reset empties every builder and zeroes the
 * counters, so one instance can serve repeated passes.
 */
package app.ui;

public final class ResultBuffer {

  public static final String decoded;
  public final StringBuilder head = new StringBuilder();
  public final StringBuilder tail = new StringBuilder();
  public final StringBuilder middle = new StringBuilder();
  public final StringBuilder trailer = new StringBuilder();
  public int depth;
  public int length;
  public int index;

  static {
    com.github.megatronking.stringfog.xor.StringFogImpl fog = StringDecryptor.fog;
    byte[] cb = {};
    decoded = fog.decrypt(cb, new byte[]{});
  }

  public final void reset() {
    head.setLength(0);
    tail.setLength(0);
    middle.setLength(0);
    trailer.setLength(0);
    depth = 0;
    length = 0;
    index = 0;
  }
}
