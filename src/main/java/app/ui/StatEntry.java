/*
 * Holds one stat row: null label, subtitle and key become empty strings, while count and filter
 * are kept as passed, so filter may be null.
 */
package app.ui;

public final class StatEntry {
    public final String label;
    public final String subtitle;
    public final int count;
    public final String key;
    public final StatsSnapshot filter;

    public StatEntry(String label, String subtitle, int count, String key, StatsSnapshot filter) {
        this.label = label != null ? label : "";
        this.subtitle = subtitle != null ? subtitle : "";
        this.count = count;
        this.key = key != null ? key : "";
        this.filter = filter;
    }
}
