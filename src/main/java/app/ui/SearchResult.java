package app.ui;

import java.util.ArrayList;

/** One page of the server history: the records (ScanRecord) and the cursor of the next page ("" at the end). */
public final class SearchResult {
    public final ArrayList items;
    public final String cursor;

    public SearchResult(ArrayList items, String cursor) {
        this.items = items;
        this.cursor = cursor == null ? "" : cursor;
    }
}
