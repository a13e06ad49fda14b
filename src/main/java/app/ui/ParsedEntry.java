/*
 * Holds one parsed name, fixed at construction.
 */
package app.ui;

public final class ParsedEntry {
    public final String name;

    public ParsedEntry(String name) {
        this.name = name;
    }
}
