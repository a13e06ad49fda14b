package app.ui;

public final class GuardedTask implements Runnable {
    public final Runnable cleanup;
    public final Runnable body;
    public final TaskGroup group;

    public GuardedTask(TaskGroup taskGroup, TaskStep runnable, TaskStep runnable2) {
        this.group = taskGroup;
        this.body = runnable;
        this.cleanup = runnable2;
    }

    @Override
    public final void run() {
        TaskGroup taskGroup = this.group;
        try {
            Runnable body = this.body;
            if (body != null) {
                body.run();
            }
        } catch (Throwable th) {
        }
        taskGroup.latch.countDown();
        // the remaining cleanup work runs at the lowest priority
        try {
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        } catch (Throwable th2) {
        }
        Runnable cleanup = this.cleanup;
        if (cleanup != null) {
            try {
                cleanup.run();
            } catch (Throwable th3) {
            }
        }
    }
}
