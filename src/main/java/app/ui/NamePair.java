/*
 * Holds a raw name and its display form, replacing null with empty text.
 */
package app.ui;

public final class NamePair {

    public final String raw;

    public final String display;

    public NamePair(String raw, String display) {
        this.raw = raw == null ? "" : raw;
        this.display = display == null ? "" : display;
    }
}
