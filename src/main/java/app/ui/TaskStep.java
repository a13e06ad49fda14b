package app.ui;

/** One step of a GuardedTask. */
public interface TaskStep extends Runnable {
}
