/*
 * Carries out one of several small jobs chosen by kind, using three untyped slots whose meaning
 * and cast types depend on that kind. Several kinds chain. Starting a check (kind 1, outside
 * view-only mode) builds a request and submits kind 0 to the controller's executor. Report
 * rendering (kind 2) posts kind 3 to the main handler for a clipboard copy. A single-file import
 * (kind 8) posts the default kind to the activity's UI thread. A multi-file import (kind 7) and
 * export outcomes (kind 4) report back through toasts, messages or follow-up tasks. A slot object
 * that does not match its kind's cast makes run() fail with ClassCastException.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.core.lifecycle.BackgroundCheckService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** Shared runnable; {@code kind} selects which task is run. */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(): 0 to 8 have dedicated cases, and every other value falls to the
     * default branch, which handles a single-file import result.
     */
    public final int kind;
    /**
     * The three slots are reinterpreted per kind; for example, in kind 2 owner is an
     * ExportController, context a ReportBlock and payload a QueryCallback.
     */
    public final Object owner;
    public final Object context;
    public final Object payload;

    public TaskRunnable(Object owner, Object context, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.context = context;
        this.payload = payload;
    }

    @Override
    public void run() {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                // Reached via kind 1, which submits it to the controller's executor with the host
                // activity as context.
                BatchController owner = (BatchController) this.owner;
                Context context = (Context) this.context;
                CheckRequest payload = (CheckRequest) this.payload;
                // runs the batch, then posts onCheckFinished to the controller's handler
                new CheckScreenTask(owner, context, payload, 0).run();
                break;
            }
            case 1: {
                ImeiCheckFragment fragment = (ImeiCheckFragment) this.owner;
                String batchId = (String) this.context;
                Map batchHeaders = (Map) this.payload;
                int MODE_NONE = ImeiCheckFragment.NONE;
                // Detached fragments are ignored. View-only batches go to the secondary panel, and
                // all others restart the controller's full check run.
                if (fragment.isAttached()) {
                if (fragment.viewOnlyBatch) {
                    // Skipped while a check is already in progress or when there is no secondary
                    // panel to receive it.
                    if (!fragment.checkInProgress && fragment.secondaryPanel != null) {
                        String mainFieldKey = fragment.mainImei;
                        // Only the valid lines parsed from the input are kept, so invalid entries
                        // never reach the panel.
                        ArrayList lines = DigitScanner.parse(batchId, fragment.imeiFormat, fragment.sourceLabel).valid;
                        Map map = new LinkedHashMap();
                        StringBuilder builder = new StringBuilder();
                        // Joins lines with newlines and no trailing separator, e.g. ["a","b"]
                        // becomes "a\nb".
                        for (int i = 0; i < lines.size(); i++) {
                            if (i > 0) {
                                builder.append('\n');
                            }
                            builder.append((String) lines.get(i));
                        }
                        // The main field is inserted first, and LinkedHashMap keeps that insertion
                        // order for the panel.
                        map.put(mainFieldKey, builder.toString());
                        if (batchHeaders != null) {
                            Iterator it = batchHeaders.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry entry = (Map.Entry) it.next();
                                // Header entries under the main key are skipped, so they cannot
                                // overwrite the joined lines.
                                if (!mainFieldKey.equals(entry.getKey())) {
                                    map.put((String) entry.getKey(), (String) entry.getValue());
                                }
                            }
                        }
                        // With zero valid lines no check is started and the checking state is left
                        // unchanged.
                        if (lines.size() != 0) {
                            fragment.setCheckingState(true);
                            fragment.secondaryPanel.startCheck(map);
                        }
                    }
                } else {
                    BatchController batchController = fragment.controller;
                    String mainLookupKeyA = fragment.imeiFormat;
                    String mainLookupKeyB = fragment.sourceLabel;
                    // From here the controller is reset for a fresh run: flags are cleared, the
                    // service is started when possible, and views and counters are emptied. Then a
                    // new request is built and submitted.
                    batchController.paused = false;
                    batchController.batch.stopped = false;
                    batchController.batch.running = true;
                    Notifier notifier = batchController.notifier;
                    Context activity = batchController.activity;
                    notifier.busy = true;
                    notifier.cancelled = false;
                    // Service progress statics are zeroed before the background service is
                    // started.
                    BackgroundCheckService.progress = 0;
                    BackgroundCheckService.max = 0;
                    notifier.cancelled = true;
                    // The service is only started when the controller has an activity to start it
                    // from.
                    if (activity != null) {
                        BackgroundCheckService.start(activity, notifier);
                        notifier.finished = true;
                    }
                    // The action button becomes the stop control for the run being started.
                    batchController.ui.actionButtonA.setText(batchController.getStringOrEmpty(R.string.dyn_btn_stop));
                    batchController.ui.actionButtonA.setEnabled(true);
                    CheckRunState batch = batchController.batch;
                    batch.summary = "";
                    batch.report.setLength(0);
                    batch.enabled = false;
                    batch.failed = false;
                    batchController.ui.setProgress(0);
                    batchController.ui.logView.setText("");
                    // Pending submit state is dropped and the generation is incremented, so the
                    // new run carries a different number from any earlier one.
                    ListLoader session = batchController.submitter;
                    session.pendingKey = null;
                    session.pendingResult = null;
                    session.generation++;
                    batchController.batch.label = "";
                    MessageListPresenter logger = batchController.logger;
                    logger.items.clear();
                    logger.shownCount = 0;
                    logger.rebuild();
                    logger.updateCounter();
                    // Removing the pending tick callback first keeps an old tick from running
                    // after the timer is reset.
                    ElapsedTimer timer = batchController.timer;
                    TaskRunner tickRunnable = timer.tickRunnable;
                    timer.handler.removeCallbacks(tickRunnable);
                    timer.running = false;
                    timer.startTime = 0;
                    TextView timerView = timer.timerView;
                    if (timerView != null) {
                        timerView.setText("");
                        timerView.setVisibility(View.GONE);
                    }
                    batchController.checkedCount = 0;
                    batchController.totalCount = 0;
                    batchController.invalidCount = 0;
                    batchController.aborted = false;
                    batchController.finishing = false;
                    batchController.submitUnconfirmed = false;
                    batchController.stopRequested = false;
                    batchController.retryPending = false;
                    ResultViews views = batchController.ui;
                    TextView messageView = views.statusView;
                    if (messageView != null) {
                        messageView.setText("");
                        views.statusView.setVisibility(View.GONE);
                    }
                    batchController.ui.showResultActions(false);
                    // An enabled history sink is cleared and redrawn through refresh; otherwise
                    // the five displayed counts are set to zero directly.
                    ScanHistory stateHolder = batchController.batch.sink;
                    if (stateHolder.enabled) {
                        stateHolder.seen.clear();
                        stateHolder.entries.clear();
                        stateHolder.filter = null;
                        stateHolder.version = 0;
                        stateHolder.depth = 0;
                        batchController.refresh();
                    } else {
                        batchController.ui.updateCounts(0, 0, 0, 0, 0);
                    }
                    // The request copies the service id and field list from the controller's
                    // labels, plus the raw input, headers, format and pattern captured from the
                    // fragment.
                    CheckRequest request = new CheckRequest();
                    ServiceConfig batchStore = batchController.labels;
                    request.owner = batchStore.serviceId;
                    request.input = batchId;
                    request.fields = batchStore.items;
                    request.values = batchHeaders;
                    request.format = mainLookupKeyA;
                    request.pattern = mainLookupKeyB;
                    Activity hostActivity = batchController.activity;
                    // Kind 0 runs the request; passing the host activity as context gives the
                    // check a Context.
                    batchController.executor.execute(new TaskRunnable(batchController, hostActivity, request, 0));
                }
            }
                break;
            }
            case 2: {
                ExportController controller = (ExportController) this.owner;
                ReportBlock report = (ReportBlock) this.context;
                QueryCallback callback = (QueryCallback) this.payload;
                String keyRenewEmail = ExportController.FIRST_DECODED;
                controller.getClass();
                String reportText = "";
                // Any failure while rendering or cleaning, including errors, leaves the text empty
                // instead of aborting the post.
                try {
                    reportText = ResultFormatter.stripHeader(ResultFormatter.cleanText(report.render()));
                } catch (Throwable ignored) {
                }
                // Posts kind 3 to the main handler, moving the callback into the context slot and
                // the text into payload.
                ExportController.mainHandler.post(new TaskRunnable(controller, callback, reportText, 3));
                break;
            }
            case 3: {
                ExportController controller = (ExportController) this.owner;
                QueryCallback callback = (QueryCallback) this.context;
                String reportText = (String) this.payload;
                // reportBusy is cleared before the attachment check, so a detached host does not
                // leave the report marked busy.
                controller.reportBusy = false;
                if (((ImeiCheckFragment) controller.host).isAttached()) {
                    ImeiCheckFragment fragment = callback.owner;
                    Activity activity = fragment.getActivity();
                    // The copy runs only when the callback's fragment is still attached and has an
                    // activity.
                    if (fragment.isAttached() && activity != null) {
                        String appendAppName = ButtonFactory.appendAppName(activity, reportText);
                        // The toast appears only when copyToClipboard reports success.
                        if (UiHelper.copyToClipboard(activity, Decryptor.fogger.decrypt(new byte[0], new byte[0]), appendAppName)) {
                            Toast.makeText(activity, fragment.getStringSafe(R.string.toast_copied), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
            case 4: {
                ExportController controller = (ExportController) this.owner;
                Exception ex = (Exception) this.context;
                String savedName = (String) this.payload;
                // As in kind 3, the busy flag is cleared whatever the outcome.
                controller.reportBusy = false;
                if (((ImeiCheckFragment) controller.host).isAttached()) {
                    Context activity = controller.activity;
                    // A null exception means the save succeeded: the toast names the resolved
                    // folder and the export failure flag is cleared.
                    if (ex == null) {
                        Toast.makeText(activity, controller.getStringArgs(R.string.dyn_saved_success_template, controller.resolveFolderName(savedName)), Toast.LENGTH_LONG).show();
                        controller.exportState.failed = false;
                    } else if (ex instanceof CheckException) {
                        // A CheckException message is nested twice: first into the create-file
                        // template, then into the save-failed template.
                        Toast.makeText(activity, controller.getStringArgs(R.string.dyn_error_save_failed_template, controller.getStringArgs(R.string.dyn_error_create_file_template, ((CheckException) ex).message)), Toast.LENGTH_SHORT).show();
                    } else if (ex instanceof SecurityException) {
                        controller.showMessage(controller.getString(R.string.dyn_error_no_folder_access));
                    } else {
                        // Exceptions without a message use the unknown-error string, so the
                        // contains checks below never see null.
                        String message = ex.getMessage() == null ? controller.getString(R.string.dyn_error_unknown) : ex.getMessage();
                        // A message containing any of three decrypted marker strings is reported
                        // as an invalid save folder; any other message gets the generic
                        // write-failure toast.
                        if (message.contains(Decryptor.fogger.decrypt(new byte[0], new byte[0])) || message.contains(Decryptor.fogger.decrypt(new byte[0], new byte[0])) || message.contains(Decryptor.fogger.decrypt(new byte[0], new byte[0]))) {
                            controller.showMessage(controller.getString(R.string.dyn_error_save_folder_invalid));
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.dyn_error_file_write_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
            case 5: {
                // The flag lives in a one-element array so the caller shares it; it is cleared
                // before the callback runs, and the view is hidden afterwards.
                boolean[] shownFlag = (boolean[]) this.owner;
                Runnable runnable = (Runnable) this.context;
                TextView textView = (TextView) this.payload;
                shownFlag[0] = false;
                runnable.run();
                textView.setVisibility(View.GONE);
                break;
            }
            case 6: {
                CopyAction copyAction = (CopyAction) this.owner;
                Exception error = (Exception) this.context;
                TextView textView = (TextView) this.payload;
                // Nothing is shown once the activity is finishing.
                if (!((Activity) copyAction.activity).isFinishing()) {
                    Activity activity = (Activity) copyAction.activity;
                    // Cancellation goes to the shared cancelled handler; other errors are appended
                    // to the text view only while it is attached to a window.
                    if (error instanceof CancelledException) {
                        UiUtils.handleCancelled(activity);
                    } else if (textView.isAttachedToWindow()) {
                        Object[] formatArgs = new Object[1];
                        Activity hostActivity = (Activity) copyAction.activity;
                        // The error description has its line breaks normalized before it fills the
                        // batch-items error template.
                        formatArgs[0] = OrderHistoryFormatter.normalizeLineBreaks(UiHelper.describeError(hostActivity, error, R.string.error_generic));
                        textView.append(hostActivity.getString(R.string.history_error_load_batch_items_template, formatArgs));
                    }
                }
                break;
            }
            case 7: {
                List uris = (List) this.owner;
                Activity activity = (Activity) this.context;
                EditText editText = (EditText) this.payload;
                AtomicBoolean importing = ImeiFileImporter.importing;
                // The LinkedHashSet drops items repeated across files while keeping first-seen
                // order.
                LinkedHashSet found = new LinkedHashSet();
                boolean isTooBig = false;
                try {
                    Iterator it = uris.iterator();
                    while (it.hasNext()) {
                        Uri uri = (Uri) it.next();
                        // Null URIs and any scheme other than content are skipped.
                        if (uri != null && "content".equalsIgnoreCase(uri.getScheme())) {
                            // A failure reading one file is swallowed, so the remaining URIs are
                            // still read.
                            try {
                                String queryFileName = ImeiFileImporter.queryFileName(activity, uri);
                                ImeiBatch batch = ContentExtractor.readTable(activity.getContentResolver(), uri, queryFileName);
                                found.addAll(batch.items);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } catch (OutOfMemoryError e) {
                    // Running out of memory ends the whole loop; items found so far are still
                    // delivered, with the too-big flag set.
                    isTooBig = true;
                } finally {
                    // The shared importing flag is cleared whether reading finished, failed or ran
                    // out of memory.
                    importing.set(false);
                }
                // The results and the too-big flag are handed to the UI thread for display.
                activity.runOnUiThread(new FoundImeisTask(activity, isTooBig, editText, found));
                break;
            }
            case 8: {
                Activity activity = (Activity) this.owner;
                Uri uri = (Uri) this.context;
                EditText editText = (EditText) this.payload;
                AtomicBoolean importing = ImeiFileImporter.importing;
                try {
                    String queryFileName = ImeiFileImporter.queryFileName(activity, uri);
                    ImeiBatch batch = ContentExtractor.readTable(activity.getContentResolver(), uri, queryFileName);
                    // A successful read re-enters this class as kind 9 on the UI thread, which the
                    // default branch handles.
                    activity.runOnUiThread(new TaskRunnable(activity, editText, batch, 9));
                } catch (FileTooLargeException tooLarge) {
                    // The megabytes value carried by the exception fills the too-large template;
                    // memory exhaustion below uses a fixed 10 instead.
                    String message = activity.getString(R.string.toast_imei_file_too_large_template, tooLarge.megabytes);
                    activity.runOnUiThread(new ActionTask(activity, message, 9));
                } catch (OutOfMemoryError e) {
                    String message = activity.getString(R.string.toast_imei_file_too_large_template, 10);
                    activity.runOnUiThread(new ActionTask(activity, message, 9));
                } catch (Exception e) {
                    // Any other failure gets the generic import-failed message; each outcome is
                    // shown through ActionTask kind 9 on the UI thread.
                    String message = activity.getString(R.string.toast_imei_import_failed);
                    activity.runOnUiThread(new ActionTask(activity, message, 9));
                } finally {
                    // As in kind 7, the importing flag is reset in finally.
                    importing.set(false);
                }
                break;
            }
            default: {
                Activity activity = (Activity) this.owner;
                EditText editText = (EditText) this.context;
                ImeiBatch batch = (ImeiBatch) this.payload;
                String[] mimeTypes = ImeiFileImporter.mimeTypes;
                // Items are appended to the edit text only while the activity is not finishing,
                // and the none-found message resource is passed along.
                if (!activity.isFinishing()) {
                    ImeiFileImporter.appendImeis(activity, editText, batch.items, R.string.toast_imei_import_none_found);
                    break;
                }
                break;
            }
        }
    }
}
