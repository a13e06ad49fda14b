/*
 * GuardedTask runs its body, counts down the group's latch, then drops the current thread to
 * minimum priority and runs the cleanup. Throwables from the body, from the priority change and
 * from the cleanup are each swallowed. The countdown therefore happens even when the body fails,
 * and waiters are released before the cleanup starts.
 */
package app.ui;

public final class GuardedTask implements Runnable {
    public final Runnable cleanup;
    public final Runnable body;
    public final TaskGroup group;

    public GuardedTask(TaskGroup taskGroup, TaskStep body, TaskStep cleanup) {
        this.group = taskGroup;
        this.body = body;
        this.cleanup = cleanup;
    }

    @Override
    public final void run() {
        TaskGroup taskGroup = this.group;
        try {
            Runnable body = this.body;
            if (body != null) {
                body.run();
            }
        } catch (Throwable ignored) {
        }
        taskGroup.latch.countDown();
        // the remaining cleanup work runs at the lowest priority
        try {
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        } catch (Throwable ignored) {
        }
        Runnable cleanup = this.cleanup;
        if (cleanup != null) {
            try {
                cleanup.run();
            } catch (Throwable ignored) {
            }
        }
    }
}
