/*
 * Callback that receives a search query string; SearchBar stores one through setOnQueryChanged.
 */
package app.ui;

public interface QueryListener {
    void accept(String q);
}
