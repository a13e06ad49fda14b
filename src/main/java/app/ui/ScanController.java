/*
 * Drives the result screen through a scan batch. startBatch records the batch id, starts the
 * elapsed timer and sets up progress. addLogEntry feeds each output line into the CheckLog and,
 * optionally, into a label-filtered cache. onCheckFinished closes the run. Most steps run only
 * while the owner, which is always cast to ResultFragment, is attached; when it is not,
 * onCheckFinished only handles notifications through AlertHelper and BackgroundCheckService. State
 * is shared through the CheckLog batch (paused, cancelFlag, active, detail, stateHolder) and
 * through the volatile flags here, whose writes from another thread are seen here.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.alnoren.checker.R;
import com.alnoren.checker.core.lifecycle.BackgroundCheckService;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;

public final class ScanController {
    /**
     * Rebuilt on each tickTask; may be null, in which case a tick only refreshes the session
     * label.
     */
    public StatBar task;
    public final CheckController progress = new CheckController();
    public boolean paused = false;
    public boolean stopRequested = false;
    public boolean cancelled = false;
    /**
     * When non-empty, this replaces the generated end-of-run message in both the attached and
     * detached paths of onCheckFinished.
     */
    public String statusOverride = "";
    public boolean resumed = false;
    /**
     * followCount and totalCount fill the stopped-batch status template after going through
     * UiHelper.formatCount.
     */
    public int followCount = 0;
    public int totalCount = 0;
    public final Activity activity;
    public final ServiceConfig batchStore;
    public final CheckLog batch;
    public final ResultViews views;
    public final MessageListController logger;
    public final ExecutorService executor;
    public final Handler handler;
    public final AlertHelper notifier;
    public final ScanOwner owner;
    public final BatchSession session;
    public final ElapsedTimer timer;
    /**
     * batchActive, batchDone and serviceBound choose the detached branch taken in onCheckFinished.
     */
    public volatile boolean batchActive = false;
    public volatile boolean batchDone = false;
    public volatile boolean serviceBound = false;
    public volatile boolean notifyEnabled = false;
    /**
     * onCheckFinished consumes this once: it clears the flag before reloading the service params
     * into the fragment.
     */
    public volatile boolean pendingFinish;
    /**
     * When the owner is detached and no batch is running or done, this picks the
     * submit-unconfirmed notice over the batch-continues one.
     */
    public volatile boolean submitUnconfirmed = false;
    public final ControllerRunnable runnable = new ControllerRunnable(this, 2);
    public final ControllerCallback callback = new ControllerCallback(this, 0);

    public ScanController(Activity activity, ServiceConfig batchStore,
                          CheckLog batch, ResultViews views, MessageListController logger,
                          ExecutorService executor, Handler handler,
                          AlertHelper notifier, ScanOwner owner) {
        this.activity = activity;
        this.batchStore = batchStore;
        this.batch = batch;
        this.views = views;
        this.logger = logger;
        this.executor = executor;
        this.handler = handler;
        this.notifier = notifier;
        this.owner = owner;
        // The session and the timer share the same activity; the timer is also given the handler
        // and writes into views.errorView.
        this.session = new BatchSession(activity, batch, views, owner);
        this.timer = new ElapsedTimer(activity, handler, views.errorView);
    }

    public final void updateStopButton() {
        // A stop is requested only while the batch is paused and not already cancelled. cancelFlag
        // is what onCheckFinished later checks to report a stopped batch, and the button stays
        // disabled until onCheckFinished re-enables it.
        if (((ResultFragment) this.owner).isAttached()) {
            if (this.batch.paused && !this.cancelled) {
                this.batch.cancelFlag = true;
                if (this.views.copyButton != null) {
                    this.views.copyButton.setEnabled(false);
                    this.views.copyButton.setText(getStringSafe(R.string.dyn_btn_stopping));
                }
            }
        }
    }

    public final void addLogEntry(String tag, String value, int number, String label, StatsSnapshot snapshot) {
        // Every entry reaches the batch log, whether or not it is shown in the list.
        this.batch.appendEntry(tag, value);
        ScanCache cache = this.batch.stateHolder;
        // With the cache enabled and a label present, the entry is stored and its label counted,
        // but it is shown only if it matches the current filter. Unlabeled entries, or any entry
        // when the cache is off, always go straight to the list.
        if (cache.enabled && label != null) {
            cache.items.add(new StatEntry(tag, value, number, label, snapshot));
            LinkedHashMap<String, Integer> entries = cache.entries;
            Integer previous = entries.get(label);
            // Keeps a per-label tally in first-seen order: the first entry for a label stores 1
            // and the second stores 2.
            entries.put(label, previous != null ? previous + 1 : 1);
            if (cache.matchesLabel(label)) {
                this.logger.appendItem(number, tag, value, label);
                return;
            }
            return;
        }
        this.logger.appendItem(number, tag, value, label);
    }

    public final String getStringSafe(int resId) {
        // Returns an empty string, never null, if the activity is gone or the lookup throws, so
        // callers can pass the result straight to views.
        try {
            Activity activity = this.activity;
            return activity != null ? activity.getString(resId) : "";
        } catch (Throwable e) {
            return "";
        }
    }

    public final void tickTask() {
        StatBar task = this.task;
        if (task != null) {
            task.rebuild();
        }
        BatchSession session = this.session;
        // Only when the owner is attached and no label is selected, setLabel(null) runs again
        // after each tick, the same step onCheckFinished repeats.
        if (((ResultFragment) session.owner).isAttached() && session.log.stateHolder.label == null) {
            session.setLabel(null);
        }
    }

    /**
     * Uses the same fallback as getStringSafe; a format error from mismatched arguments also
     * yields an empty string.
     */
    public final String getStringFormatted(int resId, Object... formatArgs) {
        try {
            Activity activity = this.activity;
            return activity != null ? activity.getString(resId, formatArgs) : "";
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Ends a run. If the owner is attached, it restores the UI, picks a status message and may
     * post a completion notification; otherwise it only handles notifications, using the
     * application context.
     */
    public final void onCheckFinished(Context context) {
        if (((ResultFragment) this.owner).isAttached()) {
            // Because paused is cleared, a later updateStopButton no longer sets cancelFlag.
            this.batch.paused = false;
            // The log is copied to batch.message only when it has content, so an empty run keeps
            // the previous message.
            if (this.batch.log.length() > 0) {
                this.batch.message = this.batch.log.toString();
            }
            if (this.views.copyButton != null) {
                this.views.copyButton.setEnabled(true);
                this.views.copyButton.setText(UiHelper.toDisplayText(this.batchStore.buttonText));
            }
            // The flag is cleared before use, so the params reload runs once each time the flag is
            // set.
            if (this.pendingFinish) {
                this.pendingFinish = false;
                ResultFragment fragment = (ResultFragment) this.owner;
                Activity fragmentActivity = fragment.getActivity();
                if (fragment.isAttached()) {
                    if (fragmentActivity != null) {
                        ServiceParams params = UiHelper.loadParams(fragmentActivity, fragment.args.serviceName);
                        if (params != null) {
                            // A value missing from the loaded params falls back to 0.
                            fragment.accentColor = params.timeoutMillis != null ? params.timeoutMillis : 0;
                            fragment.goldCoins = params.maxAgeSeconds != null ? params.maxAgeSeconds : 0;
                        }
                        // lastChargeTime is reset and the price label is redrawn with the current
                        // multiplier whenever the activity is available, even if the params failed
                        // to load.
                        fragment.lastChargeTime = 0L;
                        fragment.updatePriceLabel(fragment.priceMultiplier);
                    }
                }
            }
            if (this.views.progressBar != null) {
                // 8 is View.GONE, so the progress bar also gives up its layout space.
                this.views.progressBar.setVisibility(8);
            }
            if (this.timer.running) {
                this.timer.stop(-1L);
            }

            BatchSession session = this.session;
            session.updateLabel();
            if (((ResultFragment) session.owner).isAttached() && session.log.stateHolder.label == null) {
                session.setLabel(null);
            }

            ResultViews views = this.views;
            CheckLog batch = this.batch;
            ScanCache cache = batch.stateHolder;
            String label = cache.label;
            boolean hasEvents = false;

            // With a label filter, output counts only if some cached entry has that key. For
            // example, filter A with entries keyed B then A stops at the A entry.
            if (label != null) {
                Iterator<StatEntry> entryIterator = cache.items.iterator();

                while (entryIterator.hasNext()) {
                    StatEntry entry = entryIterator.next();
                    if (entry != null && label.equals(entry.key)) {
                        hasEvents = true;
                        break;
                    }
                }
            } else {
                // Without a filter, any cached entry counts; failing that, any non-whitespace
                // character in the log counts. A log of only spaces and newlines counts as empty.
                hasEvents = !cache.items.isEmpty();
                if (!hasEvents) {
                    for(int i = 0; i < batch.log.length(); ++i) {
                        if (!Character.isWhitespace(batch.log.charAt(i))) {
                            hasEvents = true;
                            break;
                        }
                    }
                }
            }

            // A successful check enables the result buttons even without output
            if (!hasEvents && !this.batch.active) {
                hasEvents = false;
            } else {
                hasEvents = true;
            }

            views.setButtonsEnabled(hasEvents);
            if (this.batch.active) {
                // For a successful run, finished records whether an errorCode is present anyway;
                // an unsuccessful run leaves finished unchanged.
                this.batch.finished = this.batch.errorCode != null;
            }

            // A batch counts as stopped with progress when cancelFlag was set, no batch is active,
            // and startBatch recorded a batch id.
            boolean stoppedWithProgress = this.batch.cancelFlag && !this.batchActive && !this.batch.detail.isEmpty();
            if (stoppedWithProgress) {
                this.views.setStatus(getStringFormatted(R.string.dyn_status_stopped_following_template, UiHelper.formatCount(this.followCount), UiHelper.formatCount(this.totalCount)));
            }

            boolean success = this.batch.active;
            String message = "";
            // Message precedence: statusOverride first, then the stopped-batch text, then the
            // success summary using stateHolder.priority as its count, then the generic failure
            // text.
            if (!this.statusOverride.isEmpty()) {
                message = this.statusOverride;
            } else if (stoppedWithProgress) {
                message = getStringFormatted(R.string.dyn_status_stopped_following_template, UiHelper.formatCount(this.followCount), UiHelper.formatCount(this.totalCount));
            } else if (success) {
                message = getStringFormatted(R.string.bg_check_done_summary_template, UiHelper.formatCount(this.batch.stateHolder.priority));
            } else {
                message = getStringSafe(R.string.dyn_error_check_failed);
            }

            AlertHelper notifier = this.notifier;
            Context notifyContext = this.activity;
            notifier.checkRunning = false;
            notifier.progressShown = false;
            // A completion notification is posted only when ActivityTracker counts no visible
            // activities. If the title cannot be loaded, no notification is sent.
            if (ActivityTracker.visibleCount <= 0 && notifyContext != null) {
                int titleResId = success ? R.string.bg_check_done_success_title : R.string.bg_check_done_fail_title;
                String title;
                try {
                    title = notifyContext.getString(titleResId);
                } catch (Exception e) {
                    title = null;
                }
                if (title != null) {
                    BackgroundCheckService.notifyDone(notifyContext, title, message);
                }
            }
            // The background service is stopped only if AlertHelper marked it running, and that
            // mark is cleared afterwards.
            if (notifier.serviceRunning && notifyContext != null) {
                BackgroundCheckService.stopCheck(notifyContext, notifier);
                notifier.serviceRunning = false;
            }
            ((ResultFragment) this.owner).onCheckDone();
            return;
        }
        // Detached precedence is serviceBound (reset), then a running or finished batch
        // (completion notice), then submitUnconfirmed, then batch-continues. With a null context,
        // the completion branch skips posting and stopping the service but still clears
        // serviceRunning.
        Context applicationContext = context != null ? context.getApplicationContext() : null;
        if (this.serviceBound) {
            this.notifier.reset(applicationContext);
        } else if (this.batchActive || this.batchDone) {
            // Success here needs both the controller's batchActive and the batch's own active
            // flag; batchDone alone reports failure.
            boolean success = this.batchActive && this.batch.active;
            String message;
            if (!this.statusOverride.isEmpty()) {
                message = this.statusOverride;
            } else {
                int resId = success ? R.string.dyn_notify_scan_completed_background : R.string.dyn_notify_scan_failed;
                message = getStringSafe(resId);
            }

            AlertHelper notifier = this.notifier;
            notifier.checkRunning = false;
            notifier.progressShown = false;
            if (applicationContext != null) {
                int titleResId = success ? R.string.bg_check_done_success_title : R.string.bg_check_done_fail_title;
                String title;
                try {
                    title = applicationContext.getString(titleResId);
                } catch (Exception e) {
                    title = null;
                }
                if (title != null) {
                    BackgroundCheckService.notifyDone(applicationContext, title, message);
                }
                BackgroundCheckService.stopCheck(applicationContext, notifier);
            }
            notifier.serviceRunning = false;
        } else if (this.submitUnconfirmed) {
            this.notifier.showResult(applicationContext, getStringSafe(R.string.dyn_notify_submit_unconfirmed_title), getStringSafe(R.string.dyn_notify_submit_unconfirmed_message));
        } else {
            this.notifier.showResult(applicationContext, getStringSafe(R.string.dyn_notify_batch_continues_title), getStringSafe(R.string.dyn_notify_batch_continues_message));
        }
    }

    public final void startBatch(String batchId, int batchCount, boolean isResume, long startTimeMs) {
        // batch.detail holds the id that onCheckFinished tests when reporting a stopped batch.
        this.batch.detail = batchId;
        // An explicit start time wins, so 1000 starts the timer from 1000. A fresh batch given 0
        // starts now, and a resume given 0 leaves the timer untouched.
        if (startTimeMs > 0L) {
            this.timer.start(startTimeMs);
        } else if (!isResume) {
            this.timer.start(System.currentTimeMillis());
        }

        String statusMessage = isResume
                ? getStringFormatted(R.string.dyn_status_resuming_batch_template, batchId)
                : getStringFormatted(R.string.dyn_status_batch_saved_template, batchId, UiHelper.formatCount(batchCount));

        this.views.setStatus(statusMessage);
        if (this.views.titleView != null) {
            this.showBatchHeader(batchId, isResume);
        }

        // The view progress and the progress notification both start at 0 of batchCount;
        // AlertHelper gets a null context if the activity is gone.
        this.views.setProgress(batchCount);
        Context context = this.activity != null ? this.activity.getApplicationContext() : null;
        AlertHelper.updateProgress(context, 0, batchCount);
    }

    public final void showBatchHeader(String batchId, boolean isResume) {
        BatchSession session = this.session;
        // Builds the header as the localized header text, the batch id, a newline,
        // BatchSession.headerSuffix and a trailing newline.
        if (session.views.titleView != null && ((ResultFragment) session.owner).isAttached()) {
            ResultViews views = session.views;
            StringBuilder header = new StringBuilder();
            int headerResId = isResume ? R.string.dyn_log_header_resuming_batch : R.string.dyn_log_header_batch_number;
            header.append(session.activity.getString(headerResId));
            header.append(batchId);
            header.append("\n");
            header.append(BatchSession.headerSuffix);
            header.append("\n");
            views.titleView.setText(header.toString());

            // pendingTask is cleared. The label is read before updateLabel and handed back to
            // setLabel, so the filter in place before the refresh is the one applied again.
            session.pendingTask = null;
            String label = session.log.stateHolder.label;
            if (((ResultFragment) session.owner).isAttached()) {
                session.updateLabel();
                session.setLabel(label);
            }
        }
    }
}
