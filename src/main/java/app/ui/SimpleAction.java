package app.ui;

/** An action run by a dialog button or a deferred step. */
public interface SimpleAction {
    void run();
}
