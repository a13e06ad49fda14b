/*
 * Runnable whose only effect is reading PrefsConfig.prefsName, which initializes PrefsConfig on
 * first access.
 */
package app.ui;

public final class EmptyTask implements Runnable {
    @Override
    public final void run() {
        String prefsNameInstance = PrefsConfig.prefsName;
    }
}
