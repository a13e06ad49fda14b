/*
 * Receives the index of the entry chosen in a CardDialog selection list.
 */
package app.ui;

public interface IndexCallback {
    void onSelected(int index);
}
