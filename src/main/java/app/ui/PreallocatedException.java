/*
 * Supplies a shared exception instance with the superclass's EMPTY_TRACE stack trace. obtain hands
 * out that one instance, except when isTestRun is set, when it builds a fresh one.
 */
package app.ui;

public final class PreallocatedException extends LightweightException {

    public static final PreallocatedException SHARED = new PreallocatedException();

    static {
        SHARED.setStackTrace(EMPTY_TRACE);
    }

    public PreallocatedException() {
        super();
    }

    public PreallocatedException(Throwable cause) {
        super(cause);
    }

    public static PreallocatedException obtain() {
        return isTestRun ? new PreallocatedException() : SHARED;
    }
}
