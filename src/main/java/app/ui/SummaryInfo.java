/*
 * Immutable holder for a summary section with items, title, subtitle, collapse and highlight flags
 * and two texts. firstText and secondText turn null into empty strings, so readers never need a
 * null check on them; the other fields are stored as passed.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class SummaryInfo {

    public final List items;
    public final boolean collapsible;
    public final String title;
    public final String subtitle;
    public final boolean highlighted;
    public final String firstText;
    public final String secondText;

    public SummaryInfo(ArrayList items, boolean collapsible, String title, String subtitle, boolean highlighted,
            String firstText, String secondText) {
        this.items = items;
        this.collapsible = collapsible;
        this.title = title;
        this.subtitle = subtitle;
        this.highlighted = highlighted;
        this.firstText = firstText != null ? firstText : "";
        this.secondText = secondText != null ? secondText : "";
    }
}
