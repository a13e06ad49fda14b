package app.ui;

public final class ImmutableBytes {
   public final byte[] data;

   public ImmutableBytes(byte[] bytes) {
      super();
      int length = bytes.length;
      this.data = new byte[length];
      System.arraycopy(bytes, 0, this.data, 0, length);
   }
}
