/*
 * Abstract checked exception base whose subclasses skip stack trace capture. It also exposes a
 * flag telling whether the surefire test class path property is set.
 */
package app.ui;

public abstract class QuietException extends Exception {
  /**
   * Read once at class initialisation; setting the property later does not change it.
   */
  public static final boolean runningInTest = System.getProperty("surefire.test.class.path") != null;

  public static final StackTraceElement[] EMPTY_STACK = new StackTraceElement[0];

  public QuietException() {
  }

  public QuietException(Throwable cause) {
    super(cause);
  }

  // No stack trace is captured.
  @Override
  public final synchronized Throwable fillInStackTrace() {
    return null;
  }
}
