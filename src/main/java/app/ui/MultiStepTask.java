/*
 * Three handler steps chosen by mode. Mode 0 turns filtered entries into cached rows and posts
 * them to the presenter as DeliverBatchTask batches of up to 12, marking the last batch for
 * flushing. Mode 1 records a result count and loads the list. The default mode sets a ListLoader's
 * summary text. Each mode checks that its token still equals the target's generation before
 * acting.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class MultiStepTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;
    public final int token;

    public MultiStepTask(int token, MessageListPresenter target, ArrayList payload) {
        mode = 0;
        this.target = target;
        this.payload = payload;
        this.token = token;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        switch (mode) {
            case 0:
                {
                    MessageListPresenter presenter = (MessageListPresenter) this.target;
                    List payload = (List) this.payload;
                    int token = this.token;
                    presenter.getClass();
                    ArrayList list = new ArrayList<>();
                    // The generation test stops building as soon as a newer load starts, so a
                    // stale run posts no final flush batch. An empty payload posts nothing.
                    for (int index = 0; index < payload.size() && token == presenter.generation; index++) {
                        SearchEntry o = (SearchEntry) payload.get(index);
                        list.add(new Object[]{presenter.getCachedRow(o.title, o.body, o.kind, o.source),
                                Integer.valueOf(o.index)});
                        boolean last;
                        if (index == payload.size() - 1) {
                            last = true;
                        } else {
                            last = false;
                        }
                        // For 30 entries this posts batches of 12, 12 and 6, and only the third
                        // has last set to true.
                        if (list.size() >= 12 || last) {
                            // A fresh list replaces the posted one, which the DeliverBatchTask now
                            // owns.
                            ArrayList next = new ArrayList<>();
                            presenter.handler.post(new DeliverBatchTask(presenter, token, list, last));
                            list = next;
                        }
                    }
                    return;
                }
            case 1:
                {
                    MessageListPresenter presenter = (MessageListPresenter) this.target;
                    int token = this.token;
                    List payload = (List) this.payload;
                    if (token == presenter.generation) {
                        presenter.totalCount = payload.size();
                        presenter.loadTail(payload);
                        presenter.updateCounter();
                    }
                    return;
                }
            default:
                {
                    ListLoader loader = (ListLoader) this.target;
                    String text = (String) this.payload;
                    int currentToken = loader.generation;
                    if (this.token == currentToken && ((ImeiCheckFragment) loader.gate).isAttached()) {
                        ResultViews panel = loader.panel;
                        TextView headerText = panel.summaryView;
                        if (headerText != null) {
                            headerText.setText(text);
                            // Empty text hides the summary view instead of showing a blank line.
                            panel.summaryView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
                        }
                    }
                    return;
                }
        }
    }

    /**
     * General constructor. The payload is a List for modes 0 and 1 and a String for the default
     * mode.
     */
    public MultiStepTask(Object target, int token, Serializable payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.token = token;
        this.payload = payload;
    }
}
