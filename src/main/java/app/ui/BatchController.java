/*
 * Drives the screen side of a batch check run. It routes log lines into the message list and the
 * per-category history, reacts when a run ends, and shows status when a batch is saved or resumed.
 * When the host fragment is detached, onCheckFinished only settles the background notification and
 * service. When it is attached, it also restores the start button, stops the timer, reloads the
 * list through the ListLoader and works out whether any results exist. The counters and volatile
 * flags are public, so other threads can set them during a run. Every string lookup goes through
 * formatString or getStringOrEmpty, which fall back to an empty string.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnoren.checker.R;
import com.alnoren.checker.core.lifecycle.BackgroundCheckService;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;

public final class BatchController {
    static {
        StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    }

    public final Activity activity;
    public final ServiceConfig labels;
    public final CheckRunState batch;
    public final ResultViews ui;
    public final MessageListPresenter logger;
    public final ExecutorService executor;
    public final Handler handler;
    public final Notifier notifier;
    public final BatchHost gate;

    public final SyncManager poller = new SyncManager();
    public boolean paused = false;

    public final ListLoader submitter;
    public final ElapsedTimer timer;

    /**
     * May stay null; refresh checks it before calling it.
     */
    public StatsPanel scheduler;

    /**
     * checkedCount and totalCount are written by progress updates and read for the stopped-midway
     * status text.
     */
    public int checkedCount = 0;
    public int totalCount = 0;
    public int invalidCount = 0;
    /**
     * Read by onCheckFinished together with finishing and aborted to pick a notification: aborted
     * stops quietly, neither stop nor finishing means the run goes on, and anything else is a
     * finished run.
     */
    public volatile boolean stopRequested = false;
    public volatile boolean finishing = false;
    public volatile boolean aborted = false;
    public volatile boolean submitUnconfirmed = false;
    public volatile boolean retryPending = false;

    public final ActionHandler progress = new ActionHandler(this, 2);

    public final RunnableTask updateTask = new RunnableTask(this, 1);

    /**
     * Stores the collaborators as given and builds the ListLoader and ElapsedTimer from them. The
     * timer receives whatever ui.clockView holds at this moment.
     */
    public BatchController(Activity activity, ServiceConfig labels, CheckRunState batch,
                    ResultViews ui, MessageListPresenter logger, ExecutorService executor, Handler handler,
                    Notifier notifier, BatchHost gate) {
        this.activity = activity;
        this.labels = labels;
        this.batch = batch;
        this.ui = ui;
        this.logger = logger;
        this.executor = executor;
        this.handler = handler;
        this.notifier = notifier;
        this.gate = gate;
        this.submitter = new ListLoader(activity, batch, ui, gate);
        this.timer = new ElapsedTimer(activity, handler, ui.clockView);
    }

    /**
     * Logs one entry. With the category sink enabled and a category given, the entry is always
     * stored in sink.entries, but it reaches the visible logger only if its category matches the
     * filter. Every path ends with batch.appendEntry, so the run's own record gets the line
     * whatever the filter. Unlike recordEntry, this does not update the per-category counts in
     * sink.seen.
     */
    public void appendLog(String tag, String time, int color, String errorCategory) {
        CheckRunState b = this.batch;
        ScanHistory sink = b.sink;
        if (sink.enabled && errorCategory != null) {
            sink.entries.add(new CategoryItem(tag, time, color, errorCategory));
            // Entries outside the active filter are recorded but not shown
            if (!b.sink.matchesFilter(errorCategory)) {
                b.appendEntry(tag, time);
                return;
            }
        }
        this.logger.appendItem(tag, time, color, errorCategory);
        b.appendEntry(tag, time);
    }

    /**
     * Same routing as appendLog, but the batch record is written first and categories are counted.
     * With the sink disabled or no category, the entry goes straight to the logger and nothing is
     * stored or counted.
     */
    public void recordEntry(String tag, String time, int color, String errorCategory) {
        CheckRunState b = this.batch;
        b.appendEntry(tag, time);
        ScanHistory sink = b.sink;
        if (!sink.enabled || errorCategory == null) {
            this.logger.appendItem(tag, time, color, errorCategory);
            return;
        }
        sink.entries.add(new CategoryItem(tag, time, color, errorCategory));
        LinkedHashMap<String, Integer> seen = sink.seen;
        Integer count = seen.get(errorCategory);
        // seen keeps one count per category in first-seen order, since it is a LinkedHashMap; for
        // example, the third entry of a category stores 3.
        seen.put(errorCategory, count != null ? count + 1 : 1);
        if (sink.matchesFilter(errorCategory)) {
            this.logger.appendItem(tag, time, color, errorCategory);
        }
    }

    /**
     * Handles the end of a run. The detached branch touches no views and uses the passed context,
     * which may be null, for notifications. The attached path resets widgets and list state, picks
     * a summary text, and posts a done notification only while no activity is started.
     */
    public void onCheckFinished(Context bgAppCtx) {
        if (!((ImeiCheckFragment) gate).isAttached()) {
            // A null context leaves appCtx null, which skips every service call below while the
            // notifier flags are still updated.
            Context appCtx = bgAppCtx != null ? bgAppCtx.getApplicationContext() : null;
            // An aborted run stops the background service without posting a done notification.
            if (this.aborted) {
                notifier.busy = false;
                notifier.cancelled = false;
                if (appCtx != null) {
                    BackgroundCheckService.stop(appCtx, notifier);
                }
                notifier.finished = false;
            } else if (!stopRequested && !finishing) {
                String msg;
                if (submitUnconfirmed) {
                    msg = getStringOrEmpty(R.string.dyn_notify_submit_unconfirmed_title);
                    notifier.showMessage(appCtx, msg,
                            getStringOrEmpty(R.string.dyn_notify_submit_unconfirmed_message));
                } else {
                    msg = getStringOrEmpty(R.string.dyn_notify_batch_continues_title);
                    notifier.showMessage(appCtx, msg,
                            getStringOrEmpty(R.string.dyn_notify_batch_continues_message));
                }
            } else {
                // Counts as success only if a stop was requested and the batch is enabled; for
                // example, finishing with enabled false picks the failure strings.
                boolean success = stopRequested && batch.enabled;
                String bodyText = getStringOrEmpty(success
                        ? R.string.dyn_notify_scan_completed_background
                        : R.string.dyn_notify_scan_failed);
                notifier.busy = false;
                notifier.cancelled = false;
                if (appCtx != null) {
                    int titleRes = success ? R.string.bg_check_done_success_title
                            : R.string.bg_check_done_fail_title;
                    String bgTitle = null;
                    // A failed title lookup leaves bgTitle null and skips the done notification,
                    // but the service is still stopped.
                    try {
                        bgTitle = appCtx.getString(titleRes);
                    } catch (Exception e) {
                        bgTitle = null;
                    }
                    if (bgTitle != null) {
                        BackgroundCheckService.showDoneNotification(appCtx, bgTitle, bodyText);
                    }
                    BackgroundCheckService.stop(appCtx, notifier);
                }
                notifier.finished = false;
            }
            return;
        }
        CheckRunState b = this.batch;
        b.stopped = false;
        // A non-empty report becomes the batch label; an empty one keeps the previous label.
        if (b.report.length() > 0) {
            b.label = b.report.toString();
        }
        Button startBtn = ui.actionButtonA;
        if (startBtn != null) {
            startBtn.setEnabled(true);
            startBtn.setText(labels.actionLabel);
        }
        View progressBar = ui.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (timer.running) {
            // -1 stands for an unknown duration, the same value progress updates pass when a date
            // is missing.
            timer.stop(-1L);
        }
        // After the reset, the list is reloaded unfiltered only when no filter is set; with a
        // filter it stays reset here.
        submitter.reset();
        if (((ImeiCheckFragment) submitter.gate).isAttached()
                && submitter.report.sink.filter == null) {
            submitter.loadPage(null);
        }

        ResultViews ui = this.ui;
        ScanHistory sink = b.sink;
        String filter = sink.filter;
        // hasRows decides whether the result buttons are enabled. Without a filter it is true if
        // any entry exists or the report holds a non-whitespace character; for example, a report
        // of only spaces and newlines with no entries gives false. With a filter, only an entry
        // whose detail equals the filter counts. An enabled batch turns it on in every case.
        boolean hasRows;
        if (filter == null) {
            hasRows = !sink.entries.isEmpty();
            if (!hasRows) {
                StringBuilder report = b.report;
                int i = 0;
                while (true) {
                    if (i >= report.length()) {
                        break;
                    }
                    if (!Character.isWhitespace(report.charAt(i))) {
                        hasRows = true;
                        break;
                    }
                    i++;
                }
            }
        } else {
            hasRows = false;
            for (CategoryItem item : sink.entries) {
                if (item != null && filter.equals(item.detail)) {
                    hasRows = true;
                    break;
                }
            }
        }
        if (!hasRows) {
            hasRows = this.batch.enabled;
        }
        ui.setButtonsEnabled(hasRows);
        // failed is derived from error only for enabled batches; otherwise it keeps its old value.
        if (b.enabled) {
            b.failed = b.error != null;
        }
        // Stopped midway means the run was running, no stop was requested, and saveBatch had
        // stored a batch id in summary.
        boolean stoppedMidway = b.running && !stopRequested && !b.summary.isEmpty();
        if (stoppedMidway) {
            this.ui.setStatusText(formatString(R.string.dyn_status_stopped_following_template,
                    checkedCount, totalCount));
        }
        CheckRunState batch = this.batch;
        boolean success = batch.enabled;
        String summary;
        // The summary is the stopped-midway text, else the version-based done text for an enabled
        // batch, else the generic failure text.
        if (stoppedMidway) {
            summary = formatString(R.string.dyn_status_stopped_following_template,
                    checkedCount, totalCount);
        } else if (success) {
            String total = formatString(R.string.bg_check_done_summary_template, batch.sink.version);
            summary = total;
        } else {
            summary = getStringOrEmpty(R.string.dyn_error_check_failed);
        }
        Context ctx = this.activity;
        notifier.busy = false;
        notifier.cancelled = false;
        // The done notification is only posted while no activity is started
        if (BaseActivity.startedCount <= 0 && ctx != null) {
            int titleRes = success ? R.string.bg_check_done_success_title
                    : R.string.bg_check_done_fail_title;
            String bgTitle = null;
            try {
                bgTitle = ctx.getString(titleRes);
            } catch (Exception e) {
                bgTitle = null;
            }
            if (bgTitle != null) {
                BackgroundCheckService.showDoneNotification(ctx, bgTitle, summary);
            }
        }
        // The service is stopped only when notifier.finished is set, and the flag is cleared so a
        // second call does nothing until it is set again.
        if (notifier.finished && ctx != null) {
            BackgroundCheckService.stop(ctx, notifier);
            notifier.finished = false;
        }
    }

    /**
     * Stores batchId in batch.summary, where onCheckFinished and the in-progress status read it. A
     * positive startTimeMillis starts the timer at that moment. Otherwise a new batch starts it
     * now and a resume leaves it untouched, so a resume with 0 keeps the timer as it was. The
     * notification starts at 0 of totalImeis.
     */
    public void saveBatch(String batchId, int totalImeis, boolean isResume, long startTimeMillis) {
        batch.summary = batchId;
        ElapsedTimer timer = this.timer;
        if (startTimeMillis > 0L) {
            timer.start(startTimeMillis);
        } else if (!isResume) {
            long now = System.currentTimeMillis();
            timer.start(now);
        }
        String status = isResume
                ? formatString(R.string.dyn_status_resuming_batch_template, batchId)
                : formatString(R.string.dyn_status_batch_saved_template, batchId, totalImeis);
        ResultViews ui = this.ui;
        ui.setStatusText(status);
        if (ui.logView != null) {
            updateBatchHeader(batchId, isResume);
        }
        ui.updateProgress(totalImeis);
        Context appCtx = activity != null ? activity.getApplicationContext() : null;
        Notifier.showNotification(appCtx, 0, totalImeis);
    }

    /**
     * Replaces the log text with the batch line and ListLoader.header, clears pendingKey, then
     * reloads the list from a reset state using the current filter, which may be null. It returns
     * early when no log view exists or the host fragment is detached.
     */
    public void updateBatchHeader(String batchId, boolean resumed) {
        ListLoader submitter = this.submitter;
        if (submitter.panel.logView == null
                || !((ImeiCheckFragment) submitter.gate).isAttached()) {
            return;
        }
        String header = submitter.activity.getString(resumed
                ? R.string.dyn_log_header_resuming_batch
                : R.string.dyn_log_header_batch_number)
                + batchId + "\n" + ListLoader.header + "\n";
        TextView trigger = submitter.panel.logView;
        trigger.setText(header);
        submitter.pendingKey = null;
        String filter = submitter.report.sink.filter;
        if (((ImeiCheckFragment) submitter.gate).isAttached()) {
            submitter.reset();
            submitter.loadPage(filter);
        }
    }

    /**
     * A null activity or any failure in the lookup or formatting yields an empty string instead of
     * throwing, so callers can pass the result straight to views.
     */
    public String formatString(int resId, Object... args) {
        String result = "";
        try {
            Activity a = activity;
            if (a != null) result = a.getString(resId, args);
        } catch (Throwable ignored) {
        }
        return result;
    }

    public String getStringOrEmpty(int resId) {
        String result = "";
        try {
            Activity a = activity;
            if (a != null) result = a.getString(resId);
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Refreshes the stats panel if one is set, then reloads the unfiltered first page; with a
     * filter active or the fragment detached, the list is left alone.
     */
    public void refresh() {
        StatsPanel scheduler = this.scheduler;
        if (scheduler != null) scheduler.refresh();
        ListLoader submitter = this.submitter;
        if (!((ImeiCheckFragment) submitter.gate).isAttached()
                || submitter.report.sink.filter != null) return;
        submitter.loadPage(null);
    }
}
