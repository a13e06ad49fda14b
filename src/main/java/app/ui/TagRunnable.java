/*
 * Runnable whose run only reads Prefs.name and discards the value.
 */
package app.ui;

public final class TagRunnable implements Runnable {
    @Override
    public final void run() {
        // Reading the field makes sure Prefs is initialized.
        String str = Prefs.name;
    }
}
