/*
 * Holds one of two jobs chosen by mode, and the five fields change meaning with it. Mode 0 filters
 * a snapshot of messages against a query for a SearchModel and posts the matches back through the
 * model's handler as a ResultBatchTask. Mode 1 records one IMEI check result into the CheckSession
 * behind a ResultCallback. Each constructor fixes the mode and the field roles together, so run
 * casts the fields to match.
 */
package app.ui;

import com.github.megatronking.stringfog.xor.StringFogImpl;

import java.util.ArrayList;
import java.util.List;

/** Filters messages for a query (mode 0) or records a check result (mode 1). */
public final class DeferredTask implements Runnable {
    /**
     * A SearchModel in mode 0 and a ResultCallback in mode 1.
     */
    public final Object source;
    /**
     * The query generation in mode 0 and the result sequence in mode 1.
     */
    public final int requestId;
    public final String text;
    /**
     * The message list in mode 0 and the status string in mode 1.
     */
    public final Object payload;
    public final int mode;

    public DeferredTask(SearchModel model, ArrayList allMessages, int generation, String query) {
        this.mode = 0;
        this.source = model;
        this.payload = allMessages;
        this.requestId = generation;
        this.text = query;
    }

    public DeferredTask(ResultCallback callback, String imei, String status, int sequence) {
        this.mode = 1;
        this.source = callback;
        this.text = imei;
        this.payload = status;
        this.requestId = sequence;
    }

    @Override
    public void run() {
        int i = this.mode;
        switch (i) {
            case 0:
                SearchModel loader = (SearchModel) this.source;
                List allMessages = (List) this.payload;
                int generation = this.requestId;
                String query = this.text;
                ArrayList allMessages2 = new ArrayList();
                for (MessageEntry m : (List<MessageEntry>) allMessages) {
                    // Stops silently once the model's generation has moved on, so a newer query
                    // drops this scan without posting anything.
                    if (generation != loader.generation) {
                        return;
                    }
                    if (ApiClient.matchesFilter(m.toSearchText(), query)) {
                        allMessages2.add(m);
                    }
                }
                // Matches go back on the handler's thread as a mode 1 ResultBatchTask, which
                // checks the generation again before applying them.
                loader.handler.post(new ResultBatchTask(loader, generation, allMessages2));
                break;
            case 1:
                ResultCallback holder = (ResultCallback) this.source;
                String status = (String) this.payload;
                // Results that arrive after the owning ConnectionState is no longer attached are
                // discarded.
                boolean wasSuccess = ((ConnectionState) ((CheckSession) holder.target).owner).isAttached();
                if (!wasSuccess) {
                    return;
                }
                String imei = this.text;
                int version = ApiClient.defaultSource;
                byte[] labelData = new byte[]{};
                byte[] labelKey = new byte[]{};
                StringFogImpl fog9 = Decryptor.fogger;
                String savedLabelValue = fog9.decrypt(labelData, labelKey);
                CheckLog store = ((CheckSession) holder.target).batch;
                ScanCache stateHolder = store.stateHolder;
                boolean enabled = stateHolder.enabled;
                ArrayList items = stateHolder.items;
                // When the state holder is enabled and a label is present, the entry is also
                // queued in items, and the logger gets it only if the label matches. appendEntry
                // runs on every path.
                if (enabled && savedLabelValue != null) {
                    items.add(new StatEntry(imei, status, version, savedLabelValue, null));
                    if (!store.stateHolder.matchesLabel(savedLabelValue)) {
                        store.appendEntry(imei, status);
                    } else {
                        ((CheckSession) holder.target).logger.appendItem(version, imei, status, savedLabelValue);
                        store.appendEntry(imei, status);
                    }
                } else {
                    ((CheckSession) holder.target).logger.appendItem(version, imei, status, savedLabelValue);
                    store.appendEntry(imei, status);
                }
                ((CheckSession) holder.target).batch.stateHolder.sequence = Math.max(0, this.requestId);
                // Resume is debounced: any pending resumeRunnable is removed and posted again 120
                // ms later, so a burst of results triggers a single resume.
                if (((CheckSession) holder.target).batch.stateHolder.enabled) {
                    ((CheckSession) holder.target).handler.removeCallbacks(((CheckSession) holder.target).resumeRunnable);
                    ((CheckSession) holder.target).handler.postDelayed(((CheckSession) holder.target).resumeRunnable, 120L);
                }
                break;
        }
    }
}
