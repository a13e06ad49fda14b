/*
 * Holds a fixed snapshot of labelled counts with display options: a show-all flag, title,
 * subtitle, sort direction and empty-state text.
 */
package app.ui;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StatsSnapshot {
    public final Map<String, Integer> counts;
    public final boolean showAll;
    public final String title;
    public final String subtitle;
    public final boolean ascending;
    public final String emptyText;

    public StatsSnapshot(LinkedHashMap<String, Integer> counts, boolean showAll,
            String title, String subtitle, boolean ascending, String emptyText) {
        // Copying into a new LinkedHashMap keeps insertion order and detaches the snapshot from
        // later changes to the caller's map; the wrapper rejects writes.
        this.counts = Collections.unmodifiableMap(new LinkedHashMap<>(counts));
        this.showAll = showAll;
        this.title = title;
        this.subtitle = subtitle;
        this.ascending = ascending;
        this.emptyText = emptyText;
    }
}
