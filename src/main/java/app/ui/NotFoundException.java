/*
 * Keeps one shared instance with its stack trace cleared, so throwing it costs little; getInstance
 * makes a fresh instance instead when isTestRun is set.
 */
package app.ui;

public final class NotFoundException extends LightweightException {

    public static final NotFoundException INSTANCE = new NotFoundException();

    static {
        INSTANCE.setStackTrace(LightweightException.EMPTY_TRACE);
    }

    public static NotFoundException getInstance() {
        return isTestRun ? new NotFoundException() : INSTANCE;
    }
}
