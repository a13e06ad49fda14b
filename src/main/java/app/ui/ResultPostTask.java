/*
 * Appends a batch of rows to a MessageListController, but only while the batch's generation still
 * matches and the activity is present and not finishing. Each row is an Object array holding a
 * StyledLine and an Integer. With reset set it also ends loading and replays the messages buffered
 * in pendingItems after the batch rows.
 */
package app.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class ResultPostTask implements Runnable {
    public final MessageListController controller;
    public final int generation;
    public final List rows;
    public final boolean reset;

    public ResultPostTask(MessageListController controller, int generation, ArrayList rows, boolean reset) {
        this.controller = controller;
        this.generation = generation;
        this.rows = rows;
        this.reset = reset;
    }

    @Override
    public final void run() {
        MessageListController controller = this.controller;
        // Rows from an older generation are dropped.
        if (generation == controller.generation) {
            Activity activity = controller.activity;
            if (activity != null && !activity.isFinishing()) {
                for (Object[] item : (List<Object[]>) rows) {
                    // Each row is unpacked by position: index 0 is the line and index 1 its
                    // Integer sequence value.
                    controller.addRow((StyledLine) item[0], (Integer) item[1]);
                }
                if (reset) {
                    controller.loading = false;
                    // The buffer is copied and then cleared, and the replay runs from the copy
                    // rather than from pendingItems itself.
                    ArrayList buffered = new ArrayList<>(controller.pendingItems);
                    controller.pendingItems.clear();
                    for (MessageEntry msg : (ArrayList<MessageEntry>) buffered) {
                        controller.addRow(controller.resolveMessage(msg.lineNumber, msg.event, msg.partsJson, msg.widgetTexts), msg.sequence);
                    }
                }
            }
        }
    }
}
