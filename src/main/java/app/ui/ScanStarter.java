/*
 * Starts a check in two stages. Mode 0, chosen by the (String, Context) constructor, resets
 * controller state, starts the service and updates the button. It then queues a mode 1 instance,
 * chosen by the (Context, String) constructor, on the executor. Mode 1 runs the sync and posts the
 * finish callback back through the handler.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.alnoren.checker.R;
import com.alnoren.checker.core.lifecycle.BackgroundCheckService;

public final class ScanStarter implements Runnable {

  public final int mode; // 0 starts the check on the UI thread, 1 runs it in the background
  public final BatchController scanner;
  public final Context context;
  public final String text;

  public ScanStarter(BatchController scanner, String text, Context context) {
    mode = 0;
    this.scanner = scanner;
    this.text = text;
    this.context = context;
  }

  public ScanStarter(BatchController scanner, Context context, String text) {
    mode = 1;
    this.scanner = scanner;
    this.context = context;
    this.text = text;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0: {
        BatchController retry = scanner;
        String text = this.text;
        Context context = this.context;
        // Does nothing unless the fragment is attached and the batch is not already stopped.
        if (((ImeiCheckFragment) retry.gate).isAttached() && !retry.batch.stopped) {
          retry.checkRunning = true;
          retry.checkCompleted = false;
          retry.checkCancelled = false;
          retry.errorShown = false;
          retry.firstResultPending = false;
          retry.summaryShown = false;
          retry.firstResultPending = true;
          CheckRunState b2 = retry.batch;
          b2.running = false;
          // Marking the batch stopped makes any further start fail the guard above until something
          // clears the flag.
          b2.stopped = true;
          ServiceBinding binding = retry.serviceBinding;
          Activity activity = retry.activity;
          binding.active = true;
          binding.pendingStart = false;
          BackgroundCheckService.doneCount = 0;
          BackgroundCheckService.totalCount = 0;
          binding.pendingStart = true;
          // The service starts only when there is an activity; the counters and binding flags are
          // reset either way.
          if (activity != null) {
            BackgroundCheckService.start(activity, binding);
            binding.started = true;
          }
          TextView textView = retry.ui.startButton;
          if (textView != null) {
            textView.setText(retry.getStringOrEmpty(R.string.dyn_btn_stop));
            retry.ui.startButton.setEnabled(true);
          }
          long ts = PrefsStore.getTimestamp(context, retry.labels.prefix, text);
          retry.saveBatch(text, 0, true, ts);
          // The sync runs off the calling thread through the executor.
          retry.executor.execute(new ScanStarter(retry, context, text));
        }
        return;
      }

      default: {
        Context context = this.context;
        String text = this.text;
        BatchController scanner = this.scanner;
        String prefix = scanner.labels.prefix;
        ActionHandler actions = scanner.actions;
        SyncManager syncManager = scanner.batchState;
        // Sync state is cleared before each run. A missing license is reported through its own
        // callback, and interruptions are not posted as errors.
        syncManager.state.reset();

        try {
          syncManager.sync(context, prefix, text, 0, actions);
        } catch (LicenseException ex) {
          actions.onLicenseMissing();
        } catch (Exception ex) {
          if (!SyncManager.isInterruption(ex)) {
            SyncManager.postError(ex, text, actions);
          }
        }

        // The finish callback is posted to the handler whatever the sync outcome.
        ViewRefresher onChecked = new ViewRefresher(scanner, context, 0);
        scanner.handler.post(onChecked);
        return;
      }
    }
  }
}
