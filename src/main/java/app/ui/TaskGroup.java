package app.ui;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The start-up gate: server calls wait until the start-up step (GuardedTask) has run, at most a few seconds. */
public final class TaskGroup {
    public static final CountDownLatch latch = new CountDownLatch(1);

    public static void awaitLatch() {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void prepare() {
        awaitLatch();
    }
}
