/*
 * Immutable holder for one result section: its items, whether it can collapse, title and summary,
 * a highlight flag, a line limit and a total count; the list is stored exactly as passed, not
 * copied.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class ScanResultInfo {
    public final List items;
    public final boolean collapsible;
    public final String title;
    public final String summary;
    public final boolean highlighted;
    public final int maxLines;
    public final int totalCount;

    public ScanResultInfo(ArrayList items, boolean collapsible, String title, String summary, boolean highlighted,
            int maxLines, int totalCount) {
        this.items = items;
        this.collapsible = collapsible;
        this.title = title;
        this.summary = summary;
        this.highlighted = highlighted;
        this.maxLines = maxLines;
        this.totalCount = totalCount;
    }
}
