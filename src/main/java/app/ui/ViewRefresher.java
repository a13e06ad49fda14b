/*
 * A Runnable posted to the controller's handler once a background sync ends. run calls
 * onCheckFinished with the stored context, and both branches of the mode switch do the same.
 */
package app.ui;

import android.content.Context;

public final class ViewRefresher implements Runnable {

  public final int mode;
  public final BatchController scanner;
  public final Context context;

  public ViewRefresher(BatchController scanner, Context context, int mode) {
    this.mode = mode;
    this.scanner = scanner;
    this.context = context;
  }

  @Override
  public final void run() {
    int mode = this.mode;
    Context context = this.context;
    BatchController controller = scanner;

    switch (mode) {
      case 0:
        controller.onCheckFinished(context);
        return;
      default:
        controller.onCheckFinished(context);
        return;
    }
  }
}
