/*
 * Writes a list of check results into the controller while the fragment is attached, recording one
 * entry per ReportItem. Afterwards it either refreshes the controller or draws a line from the
 * stored coordinates.
 */
package app.ui;

import com.alnoren.checker.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ResultDispatcher implements Runnable {

  public final ActionHandler owner;
  public final List results;
  public final int startX;
  public final int startY;
  public final int endX;
  public final int endY;
  public final int step;

  public ResultDispatcher(ActionHandler owner, ArrayList results, int startX, int startY, int endX, int endY, int step) {
    this.owner = owner;
    this.results = results;
    this.startX = startX;
    this.startY = startY;
    this.endX = endX;
    this.endY = endY;
    this.step = step;
  }

  @Override
  public final void run() {
    BatchController controller = (BatchController) owner.controller;
    if (((ImeiCheckFragment) controller.gate).isAttached()) {
      List results = this.results;
      // A null or empty list records nothing and skips both the refresh and the line drawing.
      if (results != null && !results.isEmpty()) {
        Iterator iterator = results.iterator();

        CheckRunState builder;
        while (true) {
          boolean hasNext = iterator.hasNext();
          // The batch is read before the end test, so it is always set when the loop breaks, and
          // the check after the loop uses it.
          builder = controller.batch;
          if (!hasNext) {
            break;
          }
          ReportItem reportItem = (ReportItem) iterator.next();
          String idempotencyKey = null;
          if (reportItem.enabled) {
            // The type name goes on its own line when present. For example, "Blocked" and
            // "Carrier" become "Blocked", a newline, then "Carrier".
            String text = reportItem.description + (reportItem.typeName.isEmpty() ? "" : "\n" + reportItem.typeName);

            if (builder.sink.active) {
              // A key is made only while the sink is active. It is the kind name when that is
              // non-empty, and otherwise a key computed from the description.
              if (reportItem.kindName != null && !reportItem.kindName.isEmpty()) {
                idempotencyKey = reportItem.kindName;
              } else {
                idempotencyKey = builder.sink.calculateKey(reportItem.description);
              }
            }

            controller.recordEntry(reportItem.title, text, UiHelper.iconFor(reportItem.subtitle), idempotencyKey);
            continue;
          }

          // Disabled items show their address, or a generic check-failed string when the address
          // is empty, and always use the failed icon.
          String text = reportItem.address.isEmpty() ? controller.getStringOrEmpty(R.string.dyn_error_check_failed) : reportItem.address;
          String title = reportItem.title;

          if (builder.sink.active) {
            StringDecryptor sd = StringDecryptor.fog;
            byte[] key = {};
            idempotencyKey = sd.decrypt(key, new byte[]{});
          }

          controller.recordEntry(title, text, UiHelper.failedIcon, idempotencyKey);
        }

        if (builder.sink.active) {
          controller.refresh();
        } else {
          int yValue = this.endY;
          int factor = this.step;
          controller.ui.drawLine(this.startX, this.startY, this.endX, yValue, factor);
        }
      }
    }
  }
}
