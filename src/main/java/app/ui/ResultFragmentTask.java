/*
 * A single Runnable whose mode picks one of six jobs. The mode is fixed by the constructor used,
 * and each constructor loads different things into the five untyped fields owner, context, tag,
 * index and extra. Modes 0 and 3 do a blocking fetch and post either the outcome or the exception
 * to a Handler; mode 3 follows up by posting a mode 4 task built with the fetched snapshot. Mode 1
 * builds a summary text and posts it to the session's handler, and mode 2 scrolls a stat bar so
 * the active view is visible. Mode 4 rebuilds the batch log from a snapshot, and the default
 * branch (mode 5) either schedules the next retry of a result-panel check or winds it down.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoren.checker.R;
import com.alnoren.checker.core.lifecycle.BackgroundCheckService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ResultFragmentTask implements Runnable {
    /**
     * What each field holds depends on the mode. context, for example, is a Context in modes 0 and
     * 3, a result list in modes 1 and 4, a scroll view in mode 2, and a cache map in mode 5.
     */
    public final Object context;
    public final Object owner;
    public final int index;
    public final String tag;
    public final Object extra;
    public final int mode;

    /**
     * Mode 5, which run handles in its default branch; any mode number outside 0 to 4 also lands
     * there and is cast as a ResultPanel.
     */
    public ResultFragmentTask(ResultPanel resultPanel, String cacheKey, Map resultCache, Size scanTimeout, int retryCount) {
        this.mode = 5;
        this.owner = resultPanel;
        this.tag = cacheKey;
        this.context = resultCache;
        this.extra = scanTimeout;
        this.index = retryCount;
    }

    /**
     * Used for modes 0 and 3, with kind choosing between them. owner is an AccountFragment for 0
     * and an ActivityResourceHolder for 3, and the loadId string travels in extra as the label.
     */
    public ResultFragmentTask(Object activity, Context context, String key, int carrierId, String loadId, int kind) {
        this.mode = kind;
        this.owner = activity;
        this.context = context;
        this.tag = key;
        this.index = carrierId;
        this.extra = loadId;
    }

    public ResultFragmentTask(BatchSession scanner, ArrayList resultItems, String scanId, ViewFactory classifier, int scanToken) {
        this.mode = 1;
        this.owner = scanner;
        this.context = resultItems;
        this.tag = scanId;
        this.extra = classifier;
        this.index = scanToken;
    }

    public ResultFragmentTask(StatBar updateContext, HorizontalScrollView scrollView, int activeToken, String gridLayoutId, LinearLayout rootView) {
        this.mode = 2;
        this.owner = updateContext;
        this.context = scrollView;
        this.index = activeToken;
        this.tag = gridLayoutId;
        this.extra = rootView;
    }

    /**
     * Posted by mode 3 once the snapshot arrives. index carries the attempt id that mode 4
     * compares with the log's attempts counter.
     */
    public ResultFragmentTask(ActivityResourceHolder resources, int requestAttempt, String actionEntryName, ArrayList scanEntries, String filterCategory) {
        this.mode = 4;
        this.owner = resources;
        this.index = requestAttempt;
        this.tag = actionEntryName;
        this.context = scanEntries;
        this.extra = filterCategory;
    }

    @Override
    public void run() {
        Activity localRef;
        int mainHeight;
        boolean shouldZero;
        switch (this.mode) {
            case 0:
                AccountFragment holder = (AccountFragment) this.owner;
                Context itemCtx = (Context) this.context;
                String vendorTag = this.tag;
                int userLimit = this.index;
                String categoryLabel = (String) this.extra;
                Handler uiHandler = holder.mainHandler;
                // Any exception from the lookup is posted as ActionTask mode 2 instead of
                // DispatchTask, so exactly one task reaches the handler either way.
                try {
                    RenewResult lookupData = UiUtils.lookupInfo(userLimit, itemCtx, vendorTag, categoryLabel);
                    uiHandler.post(new DispatchTask(holder, itemCtx, categoryLabel, lookupData, 0));
                    break;
                } catch (Exception e) {
                    uiHandler.post(new ActionTask(holder, e, 2));
                    break;
                }
            case 1:
                BatchSession scanner = (BatchSession) this.owner;
                List scanResults = (List) this.context;
                ViewFactory processor = (ViewFactory) this.extra;
                String scannerTag = BatchSession.TAG;
                // Throws NullPointerException here if no scanner was given, before any summary
                // work.
                scanner.getClass();
                String summary = UiUtils.joinEntries(scanResults);
                // When the entries join to an empty string, the scan id formatted as a query is
                // used instead; a null id leaves the summary empty.
                if (summary.isEmpty()) {
                    String fallback = this.tag;
                    summary = fallback != null ? UiUtils.formatQuery(fallback) : summary;
                }
                String finalText;
                // With a classifier, its summary is joined in front of the plain one by
                // joinNonEmpty. The scan token from index goes to UiUpdateTask together with the
                // text.
                if (processor != null) {
                    finalText = ResultFormatter2.joinNonEmpty(ResultFormatter2.buildSummary(scanResults, processor), summary);
                } else {
                    finalText = summary;
                }
                scanner.handler.post(new UiUpdateTask(scanner, this.index, finalText));
                break;
            case 2:
                StatBar statBar = (StatBar) this.owner;
                HorizontalScrollView scrollView = (HorizontalScrollView) this.context;
                LinearLayout container = (LinearLayout) this.extra;
                // Only a scroll view that is still the stat bar's current one is moved, so a task
                // queued for a replaced view does nothing.
                if (statBar.scrollView == scrollView) {
                    int targetX = this.index;
                    String activeId = this.tag;
                    if (activeId != null) {
                        View view = container.findViewWithTag(activeId);
                        if (view != null) {
                            int left = view.getLeft();
                            int right = view.getRight();
                            int visibleWidth = scrollView.getWidth();
                            // The active view is brought into sight with the least movement. For
                            // example, with a requested offset of 300 and a width of 400, a view
                            // spanning 650 to 760 scrolls to 360, so its right edge meets the
                            // viewport's. A view starting at 120 scrolls to 120, and one already
                            // inside stays at 300.
                            if (left < targetX) {
                                targetX = left;
                            } else if (right > targetX + visibleWidth) {
                                targetX = right - visibleWidth;
                            }
                        }
                    }
                    // Clamped at zero so that a negative requested offset cannot scroll before the
                    // start.
                    scrollView.scrollTo(Math.max(0, targetX), 0);
                }
                break;
            case 3:
                ActivityResourceHolder holder1 = (ActivityResourceHolder) this.owner;
                Context holderCtx = (Context) this.context;
                String holderVendor = this.tag;
                int feedId = this.index;
                String feedLabel = (String) this.extra;
                // The holder's extra field doubles as the Handler on which results are delivered.
                Handler mainHandlerB = (Handler) holder1.extra;
                try {
                    // Only the fetch happens in this task. The snapshot is applied by a mode 4
                    // task posted to the holder's handler, keeping view changes on that handler's
                    // thread.
                    ArrayList snapshot = ApiClient.fetchSerialized(holderCtx, holderVendor);
                    mainHandlerB.post(new ResultFragmentTask(holder1, feedId, holderVendor, snapshot, feedLabel));
                    break;
                } catch (Exception e) {
                    // A failed fetch posts UiUpdateTask with the exception and the attempt id
                    // instead of the snapshot.
                    mainHandlerB.post(new UiUpdateTask(holder1, e, feedId));
                    break;
                }
            case 4:
                ActivityResourceHolder holder2 = (ActivityResourceHolder) this.owner;
                int callbackId = this.index;
                String query = this.tag;
                List snapshotResults = (List) this.context;
                String queryLabel = (String) this.extra;
                CheckLog scanLog = (CheckLog) holder2.payload;
                // The snapshot is applied only while the log is not paused and its attempts
                // counter still equals this task's id. A snapshot from an older attempt is dropped
                // without touching the views.
                if (!scanLog.paused && scanLog.attempts == callbackId) {
                    if (((ResultFragment) ((ScanController) holder2.callback).owner).isAttached()) {
                        ((CheckLog) holder2.payload).cancelFlag = true;
                        CheckLog resetLog = (CheckLog) holder2.payload;
                        resetLog.message = "";
                        resetLog.log.setLength(0);
                        resetLog.active = false;
                        resetLog.finished = false;
                        ScanCache stateHolder = ((CheckLog) holder2.payload).stateHolder;
                        stateHolder.entries.clear();
                        stateHolder.items.clear();
                        stateHolder.label = null;
                        stateHolder.priority = 0;
                        stateHolder.sequence = 0;
                        ((ScanController) holder2.callback).tickTask();
                        ((ResultViews) holder2.listener).setCounts(0, 0, 0, 0, 0);
                        TextView titleView = ((ResultViews) holder2.listener).titleView;
                        if (titleView != null) {
                            String titleText = "";
                            // The activity may be gone by now; any failure reading the string
                            // leaves the title empty.
                            try {
                                if (((Activity) holder2.activityRef) != null) {
                                    titleText = ((Activity) holder2.activityRef).getString(R.string.dyn_batch_log_ready);
                                }
                            } catch (Throwable ignored) {
                                titleText = "";
                            }
                            titleView.setText(titleText);
                        }
                        ((ResultViews) holder2.listener).setButtonsEnabled(false);
                        CheckLog lockedLog = (CheckLog) holder2.payload;
                        lockedLog.detail = query;
                        ScanCache cache = lockedLog.stateHolder;
                        // The cache's priority is set to the number of snapshot items.
                        mainHeight = snapshotResults.size();
                        cache.priority = Math.max(0, mainHeight);
                        ((ScanController) holder2.callback).showBatchHeader(query, false);
                        ArrayList entries = new ArrayList<>();
                        ReportBuilder builder = new ReportBuilder();
                        for (PrefsData item : (List<PrefsData>) snapshotResults) {
                            builder.add(item);
                            // An empty result falls back to the item's raw result text.
                            String rawValue = item.result.isEmpty() ? item.rawResult : item.result;
                            String appliedValue = item.status;
                            // The status comes first from the item, then from shared preferences
                            // under the trimmed query, TextKeys.fallbackKeyName and the trimmed
                            // device id. Failing those, and only when the cache has grouping
                            // enabled, it is extracted from the raw value. An empty string at any
                            // step counts as missing.
                            if (appliedValue.isEmpty()) {
                                Activity activity = (Activity) holder2.activityRef;
                                String rangeKey = item.deviceId;
                                if (activity != null && query != null && !query.trim().isEmpty() && rangeKey != null && !rangeKey.trim().isEmpty()) {
                                    String cleanedQuery = query.trim();
                                    String cleanedRange = rangeKey.trim();
                                    appliedValue = activity.getSharedPreferences(TextKeys.keyName, 0).getString(cleanedQuery + TextKeys.fallbackKeyName + cleanedRange, "");
                                } else {
                                    appliedValue = "";
                                }
                            }
                            if (appliedValue.isEmpty()) {
                                appliedValue = null;
                            }
                            if (appliedValue == null && ((CheckLog) holder2.payload).stateHolder.enabled) {
                                appliedValue = ScanCache.extractValue(rawValue);
                            }
                            // Counts per status in first-seen order; for example, statuses A, B, A
                            // give {A=2, B=1}.
                            if (appliedValue != null) {
                                LinkedHashMap counts = ((CheckLog) holder2.payload).stateHolder.entries;
                                Integer count = (Integer) counts.get(appliedValue);
                                counts.put(appliedValue, count == null ? 1 : count + 1);
                            }
                            // The colour follows the status if there is one, else the item's
                            // result code if it has one, else the default colour.
                            int statusColor = appliedValue != null ? UiHelper.statusColor(appliedValue) : (item.hasResultCode ? UiHelper.colorForValue(item.resultCode) : UiHelper.DEFAULT_COLOR);
                            ScanController controller = (ScanController) holder2.callback;
                            String rangeKey = item.deviceId;
                            StatsSnapshot statsItem = item.snapshot;
                            CheckLog batch = controller.batch;
                            // Every item is appended to the batch log text, whether or not it ends
                            // up in the shown list.
                            batch.appendEntry(rangeKey, rawValue);
                            ScanCache batchStateHolder = batch.stateHolder;
                            // With grouping on, items carrying a status are also stored in the
                            // cache's item list.
                            if (batchStateHolder.enabled && appliedValue != null) {
                                batchStateHolder.items.add(new StatEntry(rangeKey, rawValue, statusColor, appliedValue, statsItem));
                                // Entries outside the active label filter are kept but not shown
                                if (!batch.stateHolder.matchesLabel(appliedValue)) {
                                    continue;
                                }
                            }
                            // Reached for items without a status, for all items when grouping is
                            // off, and for items that match the active label filter.
                            entries.add(new StatEntry(item.deviceId, rawValue, statusColor, appliedValue, item.snapshot));
                        }
                        ((ScanController) holder2.callback).logger.showEntries(entries);
                        // The builder's tallies replace the zeros set earlier only when grouping
                        // is off.
                        if (!((CheckLog) holder2.payload).stateHolder.enabled) {
                            ((ResultViews) holder2.listener).setCounts(snapshotResults.size(), builder.firstCount, builder.secondCount, builder.otherCount, builder.skippedCount);
                        }
                        CheckLog activeLog = (CheckLog) holder2.payload;
                        // The log counts as active only if the appends above produced some text;
                        // only then are the buttons enabled again.
                        activeLog.active = activeLog.log.length() > 0;
                        BatchSession reportSession = ((ScanController) holder2.callback).session;
                        reportSession.refresh();
                        if (((ResultFragment) reportSession.fragment).isAttached()) {
                            ScanCache reportState = reportSession.scanner.stateHolder;
                            // applyFilter is called with null only when the session's cache has no
                            // label set.
                            if (reportState.label == null) {
                                reportSession.applyFilter(null);
                            }
                        }
                        if (activeLog.active) {
                            ((ResultViews) holder2.listener).setButtonsEnabled(true);
                        }
                        ResultViews views = (ResultViews) holder2.listener;
                        String statusText = holder2.getStringSafely(R.string.dyn_status_batch_log_opened_template, query);
                        TextView statusView = views.statusView;
                        if (statusView != null) {
                            statusView.setText(statusText);
                        }
                        ((ScanController) holder2.callback).tickTask();
                    }
                    // Still only for a current attempt: a non-blank label updates the pending
                    // task's query, trimmed, while the owner fragment is attached. This runs even
                    // if the block above was skipped because the fragment was detached.
                    if (queryLabel != null && !queryLabel.trim().isEmpty() && ((ResultViews) holder2.listener).pendingTask != null && ((ResultFragment) ((ScanController) holder2.callback).owner).isAttached()) {
                        ((ResultViews) holder2.listener).pendingTask.setQuery(queryLabel.trim());
                        break;
                    }
                }
                break;
            default:
                ResultPanel panel = (ResultPanel) this.owner;
                Map fragment = (Map) this.context;
                Size options = (Size) this.extra;
                ResultFragment args = (ResultFragment) panel.host;
                // The retry continues only while the fragment is attached and this task's key
                // still equals the panel's cache key. The next ResultRunnable gets index plus one,
                // so retry 2 schedules attempt 3.
                if (args.isAttached() && this.tag.equals(panel.cacheKey)) {
                    mainHeight = this.index + 1;
                    ResultRunnable scheduled = new ResultRunnable(panel, panel.activity, fragment, options, this.tag, mainHeight, 1);
                    panel.executor.execute(scheduled);
                } else {
                    // Otherwise the check is abandoned and the progress timer is updated with -1.
                    panel.progressTimer.update(-1L);
                    AlertHelper alertHelper = panel.checkState;
                    // A detached fragment resets the helper with the application context, or with
                    // null when the panel has no activity.
                    if (!args.isAttached()) {
                        Context activity = panel.activity;
                        alertHelper.reset(activity != null ? activity.getApplicationContext() : null);
                    } else {
                        String sessionKey = panel.cacheKey;
                        // This branch runs only when the task's key differs from the panel's, so
                        // the test passes only when the panel's key is null. In that case the busy
                        // flags are cleared, and a finished check also stops the background
                        // service when an activity exists.
                        if (sessionKey == null || this.tag.equals(sessionKey)) {
                            localRef = panel.activity;
                            alertHelper.isBusy = false;
                            alertHelper.isPending = false;
                            shouldZero = alertHelper.isDone && localRef != null;
                            if (shouldZero) {
                                BackgroundCheckService.stopIfOwner(localRef, alertHelper);
                                alertHelper.isDone = false;
                            }
                        }
                    }
                    // Reached on both the detached and the attached wind-down paths.
                    args.retryCheck();
                    break;
                }
                break;
        }
    }
}
