/*
 * Supplies a monotonic millisecond count from System.nanoTime, not wall-clock time.
 */
package app.ui;

import java.util.function.LongSupplier;

public final class MillisClock implements LongSupplier {
    @Override
    public final long getAsLong() {
        return System.nanoTime() / 1000000L;
    }
}
