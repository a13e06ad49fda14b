/*
 * Checked exception that carries only a message string, passed to Exception.
 */
package app.ui;

public final class ResultException extends Exception {
    public ResultException(String m) {
        super(m);
    }
}
