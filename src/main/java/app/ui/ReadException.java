/*
 * Checked exception whose message is the given type string.
 */
package app.ui;

public final class ReadException extends Exception {
  public ReadException(String type) {
    super(type);
  }
}
