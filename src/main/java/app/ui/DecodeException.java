package app.ui;

/**
 * Thrown when error correction fails.
 */
public final class DecodeException extends Exception {

  public DecodeException(String message) {
    super(message);
  }
}
