/*
 * Abstract checked exception whose fillInStackTrace records nothing, so subclasses skip the cost
 * of capturing a stack trace.
 */
package app.ui;

public abstract class LightweightException extends Exception {
    public static final boolean isTestRun = System.getProperty("surefire.test.class.path") != null;
    public static final java.lang.StackTraceElement[] EMPTY_TRACE = new java.lang.StackTraceElement[0];

    /**
     * Returns null without calling super, so no frames are captured when a subclass is built.
     */
    @Override
    public final Throwable fillInStackTrace() {
        synchronized (this) {}
        return null;
    }

    public LightweightException() {}

    public LightweightException(Throwable cause) {
        super(cause);
    }
}
