/*
 * Runs one delivery of prebuilt message rows on the presenter's handler, and drops it if the
 * presenter's generation has moved on or the activity is gone or finishing. Each pending entry is
 * an Object pair of a FormattedResult and an Integer index. The flush flag marks the final batch,
 * which also clears the presenter's pending flag and replays the rows deferred in the meantime.
 */
package app.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class DeliverBatchTask implements Runnable {
    public final MessageListPresenter host;
    public final int tag;
    public final List pending;
    public final boolean flush;

    public DeliverBatchTask(MessageListPresenter host, int tag, ArrayList pending, boolean flush) {
        this.host = host;
        this.tag = tag;
        this.pending = pending;
        this.flush = flush;
    }

    @Override
    public final void run() {
        MessageListPresenter host = this.host;
        int tag = this.tag;
        List pending = this.pending;
        boolean flush = this.flush;
        if (tag == host.generation) {
            Activity activity = host.activity;
            if (activity != null && !activity.isFinishing()) {
                for (Object[] entry : (List<Object[]>) pending) {
                    host.addMessageRow((FormattedResult) entry[0], (Integer) entry[1]);
                }
                if (flush) {
                    host.pending = false;
                    // Snapshot, then clear, so deferred ends up empty and the replay loop iterates
                    // a copy.
                    ArrayList list = new ArrayList<>(host.deferred);
                    host.deferred.clear();
                    for (SearchEntry o : (ArrayList<SearchEntry>) list) {
                        host.addMessageRow(host.getCachedRow(o.title, o.body, o.kind, o.source), o.index);
                    }
                }
            }
        }
    }
}
