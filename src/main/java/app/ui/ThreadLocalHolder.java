/*
 * Holds one shared ThreadLocal, so each thread reads and writes its own separate value.
 */
package app.ui;

public abstract class ThreadLocalHolder {

    public static final ThreadLocal perThreadValue = new ThreadLocal<>();
}
