/*
 * Holds one of two jobs chosen by which constructor built it. Mode 0 walks a list of MessageEntry
 * items, resolves each through the SearchModel and posts the results in chunks of up to 12 as
 * ResultPostTask. Mode 1 applies a complete filtered list to the model. Both drop their work once
 * the model's generation no longer equals requestId.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

/** Resolves search results in batches (mode 0) or applies a filtered result list (mode 1). */
public final class ResultBatchTask implements Runnable {
    public final int mode;
    public final SearchModel loader;
    public final int requestId;
    public final List items;

    /**
     * Argument order alone picks the mode: (loader, id, list) gives mode 1 and (loader, list, id)
     * gives mode 0.
     */
    public ResultBatchTask(SearchModel loader, int requestId, ArrayList items) {
        this.mode = 1;
        this.loader = loader;
        this.requestId = requestId;
        this.items = items;
    }

    public ResultBatchTask(SearchModel loader, ArrayList items, int requestId) {
        this.mode = 0;
        this.loader = loader;
        this.items = items;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                SearchModel loader = this.loader;
                List items = this.items;
                int requestId = this.requestId;
                ArrayList batch = new ArrayList();
                for (int i = 0; i < items.size(); i++) {
                    // Checked before each item, so a superseded request stops partway through the
                    // list; chunks already posted stay posted.
                    if (requestId != loader.generation) {
                        return;
                    }
                    MessageEntry entry = (MessageEntry) items.get(i);
                    Object[] copy = new Object[2];
                    copy[0] = loader.resolveMessage(entry.lineNumber, entry.title, entry.body, entry.source);
                    copy[1] = entry.sequence;
                    batch.add(copy);
                    boolean last = i == items.size() - 1;
                    // Flushes after every 12 resolved items and at the last one. For example, 30
                    // items post chunks of 12, 12 and 6, and only the last is flagged true. An
                    // empty list posts nothing.
                    if (batch.size() >= 12 || last) {
                        ArrayList next = new ArrayList();
                        loader.handler.post(new ResultPostTask(loader, requestId, batch, last));
                        batch = next;
                    }
                }
                return;
            }
            default: {
                SearchModel loader = this.loader;
                int requestId = this.requestId;
                List items = this.items;
                // Only apply results that still belong to the current request.
                if (requestId == loader.generation) {
                    loader.matchCount = items.size();
                    loader.applyResults(items);
                    loader.refreshState();
                }
                return;
            }
        }
    }
}
