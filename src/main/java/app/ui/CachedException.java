package app.ui;

public final class CachedException extends LightweightException {

    public static final CachedException CACHED;

    static {
        CACHED = new CachedException();
        CACHED.setStackTrace(LightweightException.EMPTY_TRACE);
    }

    public static CachedException getInstance() {
        return isTestRun ? new CachedException() : CACHED;
    }
}
