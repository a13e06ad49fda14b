/*
 * Parameterless action that CardDialog holds as its confirm and cancel callbacks.
 */
package app.ui;

public interface Callback {
    void run();
}
