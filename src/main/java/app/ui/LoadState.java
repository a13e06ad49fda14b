/*
 * The three states of a load: nothing running, in progress, or failed.
 */
package app.ui;

public enum LoadState {
    IDLE,
    LOADING,
    ERROR
}
