/*
 * Applies a finished batch of check results to the scan screen: each entry becomes a log line,
 * then the counters are updated. run() does nothing unless the owning result fragment is attached
 * and the entry list is non-empty. Successful entries log result text plus optional detail, and
 * failed ones log an error message. When the batch's state holder is enabled, each entry gets a
 * column value and tickTask advances the counters; otherwise no column value is used and the five
 * stored counts are written directly.
 */
package app.ui;

import com.alnoren.checker.R;

import java.util.ArrayList;
import java.util.List;

public final class ResultPoster implements Runnable {
    public final ResultCallback holder;
    public final List entries;
    /**
     * Five counts handed to setCounts in this order, used only when the state holder is disabled.
     */
    public final int first;
    public final int second;
    public final int third;
    public final int fourth;
    public final int fifth;

    public ResultPoster(ResultCallback holder, ArrayList entries, int first, int second,
                 int third, int fourth, int fifth) {
        this.holder = holder;
        this.entries = entries;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public void run() {
        ScanController controller = (ScanController) holder.target;
        if (((ResultFragment) controller.owner).isAttached() && entries != null && !entries.isEmpty()) {
            for (Object obj : entries) {
                PrefsData item = (PrefsData) obj;
                if (item.success) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(item.resultText);
                    // Detail goes on its own line only when present, e.g. result "OK" with detail
                    // "Blocked" gives "OK\nBlocked", while an empty detail leaves just "OK".
                    sb.append(item.detailText.isEmpty() ? "" : "\n" + item.detailText);
                    String response = sb.toString();
                    String valueForColumn;
                    CheckLog batch = controller.batch;
                    if (batch.stateHolder.enabled) {
                        // A non-empty explicit column value wins; otherwise one is extracted from
                        // the result text.
                        if (item.columnValue != null && !item.columnValue.isEmpty()) {
                            valueForColumn = item.columnValue;
                        } else {
                            String resultText = item.resultText;
                            batch.stateHolder.getClass();
                            valueForColumn = ScanCache.extractValue(resultText);
                        }
                    } else {
                        valueForColumn = null;
                    }
                    controller.addLogEntry(item.input, response, UiHelper.toCode(item.status),
                            valueForColumn, item.extra);
                } else {
                    // An empty error message falls back to the generic check-failed string.
                    String what = item.errorMessage.isEmpty()
                            ? controller.getStringSafe(R.string.dyn_error_check_failed)
                            : item.errorMessage;
                    CheckLog batch2 = controller.batch;
                    controller.addLogEntry(item.input, what, UiHelper.STATUS_ERROR,
                            batch2.stateHolder.enabled
                                    ? Decryptor.fogger.decrypt(new byte[0], new byte[0]) : null,
                            null);
                }
            }
            CheckLog batch3 = controller.batch;
            if (batch3.stateHolder.enabled) {
                controller.tickTask();
            } else {
                controller.views.setCounts(first, second, third, fourth, fifth);
            }
        }
    }
}
