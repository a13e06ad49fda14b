/*
 * Checked exception holding a file size converted to whole megabytes, rounded down.
 */
package app.ui;

public final class FileTooLargeException extends Exception {
   public final int megabytes;

   public FileTooLargeException(int bytes) {
      super(Decryptor.fogger.decrypt(new byte[] {  }, new byte[] {  }));
      this.megabytes = bytes / 1048576;
   }
}
