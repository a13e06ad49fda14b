/*
 * Bundle of four lists and several strings, all set once at construction.
 */
package app.ui;

import java.util.ArrayList;

public final class SessionConfig {
    public final ArrayList items;
    public final ArrayList keys;
    public final String label;
    public final ArrayList labels;
    public final String footer;
    public final String header;
    public final String subtitle;

    public final String title;
    public final ArrayList values;
    public final String notes;

    /**
     * The lists are stored as given, not copied, so later changes to them show through.
     */
    public SessionConfig(ArrayList keys, ArrayList values, ArrayList labels, ArrayList items, String title, String subtitle, String header, String footer, String label) {
        this.keys = keys;
        this.values = values;
        this.labels = labels;
        this.items = items;
        this.title = title;
        this.subtitle = subtitle;
        this.header = header;
        this.footer = footer;
        // notes is always empty because the constructor takes no value for it.
        this.notes = "";
        byte[] encrypted = new byte[]{108, 24, -125, 47, 69, 68, 39, 1, 105};
        // A label that is not blank is stored trimmed, so "  Main " becomes "Main"; a null or
        // blank label is replaced by the text Decryptor.fogger.decrypt returns for the two fixed
        // byte arrays.
        this.label = (label != null && !label.trim().isEmpty()) ? label.trim() : Decryptor.fogger.decrypt(encrypted, new byte[]{2, 125, -12, 112, 38, 44, 66, 98});
    }
}
