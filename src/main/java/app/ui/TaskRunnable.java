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
    public final int kind;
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
                BatchController owner = (BatchController) this.owner;
                Context context = (Context) this.context;
                CheckRequest payload = (CheckRequest) this.payload;
                // runs the batch, then posts onCheckFinished to the controller's handler
                new CheckScreenTask(owner, context, payload, 0).run();
                break;
            }
            case 1: {
                ImeiCheckFragment owner2 = (ImeiCheckFragment) this.owner;
                String batchId = (String) this.context;
                Map batchHeaders = (Map) this.payload;
                int MODE_NONE = ImeiCheckFragment.NONE;
                if (owner2.isAttached()) {
                if (owner2.viewOnlyBatch) {
                    if (!owner2.checkInProgress && owner2.secondaryPanel != null) {
                        String mainFieldKey = owner2.mainImei;
                        ArrayList lines = DigitScanner.parse(batchId, owner2.imeiFormat, owner2.sourceLabel).valid;
                        Map map = new LinkedHashMap();
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < lines.size(); i++) {
                            if (i > 0) {
                                builder.append('\n');
                            }
                            builder.append((String) lines.get(i));
                        }
                        map.put(mainFieldKey, builder.toString());
                        if (batchHeaders != null) {
                            Iterator it = batchHeaders.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry entry = (Map.Entry) it.next();
                                if (!mainFieldKey.equals(entry.getKey())) {
                                    map.put((String) entry.getKey(), (String) entry.getValue());
                                }
                            }
                        }
                        if (lines.size() != 0) {
                            owner2.setCheckingState(true);
                            owner2.secondaryPanel.startCheck(map);
                        }
                    }
                } else {
                    BatchController batchController = owner2.controller;
                    String mainLookupKeyA = owner2.imeiFormat;
                    String mainLookupKeyB = owner2.sourceLabel;
                    batchController.paused = false;
                    batchController.batch.stopped = false;
                    batchController.batch.running = true;
                    Notifier notifier = batchController.notifier;
                    Context activity = batchController.activity;
                    notifier.busy = true;
                    notifier.cancelled = false;
                    BackgroundCheckService.progress = 0;
                    BackgroundCheckService.max = 0;
                    notifier.cancelled = true;
                    if (activity != null) {
                        BackgroundCheckService.start(activity, notifier);
                        notifier.finished = true;
                    }
                    batchController.ui.actionButtonA.setText(batchController.getStringOrEmpty(R.string.dyn_btn_stop));
                    batchController.ui.actionButtonA.setEnabled(true);
                    CheckRunState batch = batchController.batch;
                    batch.summary = "";
                    batch.report.setLength(0);
                    batch.enabled = false;
                    batch.failed = false;
                    batchController.ui.setProgress(0);
                    batchController.ui.logView.setText("");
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
                    CheckRequest request = new CheckRequest();
                    ServiceConfig batchStore = batchController.labels;
                    request.owner = batchStore.serviceId;
                    request.input = batchId;
                    request.fields = batchStore.items;
                    request.values = batchHeaders;
                    request.format = mainLookupKeyA;
                    request.pattern = mainLookupKeyB;
                    Activity activity2 = batchController.activity;
                    batchController.executor.execute(new TaskRunnable(batchController, activity2, request, 0));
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
                try {
                    reportText = ResultFormatter.stripHeader(ResultFormatter.cleanText(report.render()));
                } catch (Throwable ignored) {
                }
                ExportController.mainHandler.post(new TaskRunnable(controller, callback, reportText, 3));
                break;
            }
            case 3: {
                ExportController controller2 = (ExportController) this.owner;
                QueryCallback callback2 = (QueryCallback) this.context;
                String reportText = (String) this.payload;
                controller2.reportBusy = false;
                if (((ImeiCheckFragment) controller2.host).isAttached()) {
                    ImeiCheckFragment fragment = callback2.owner;
                    Activity activity3 = fragment.getActivity();
                    if (fragment.isAttached() && activity3 != null) {
                        String appendAppName = ButtonFactory.appendAppName(activity3, reportText);
                        if (UiHelper.copyToClipboard(activity3, Decryptor.fogger.decrypt(new byte[0], new byte[0]), appendAppName)) {
                            Toast.makeText(activity3, fragment.getStringSafe(R.string.toast_copied), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
            case 4: {
                ExportController controller3 = (ExportController) this.owner;
                Exception ex = (Exception) this.context;
                String savedName = (String) this.payload;
                controller3.reportBusy = false;
                if (((ImeiCheckFragment) controller3.host).isAttached()) {
                    Context context2 = controller3.activity;
                    if (ex == null) {
                        Toast.makeText(context2, controller3.getStringArgs(R.string.dyn_saved_success_template, controller3.resolveFolderName(savedName)), Toast.LENGTH_LONG).show();
                        controller3.exportState.failed = false;
                    } else if (ex instanceof CheckException) {
                        Toast.makeText(context2, controller3.getStringArgs(R.string.dyn_error_save_failed_template, controller3.getStringArgs(R.string.dyn_error_create_file_template, ((CheckException) ex).message)), Toast.LENGTH_SHORT).show();
                    } else if (ex instanceof SecurityException) {
                        controller3.showMessage(controller3.getString(R.string.dyn_error_no_folder_access));
                    } else {
                        String message = ex.getMessage() == null ? controller3.getString(R.string.dyn_error_unknown) : ex.getMessage();
                        if (message.contains(Decryptor.fogger.decrypt(new byte[0], new byte[0])) || message.contains(Decryptor.fogger.decrypt(new byte[0], new byte[0])) || message.contains(Decryptor.fogger.decrypt(new byte[0], new byte[0]))) {
                            controller3.showMessage(controller3.getString(R.string.dyn_error_save_folder_invalid));
                        } else {
                            Toast.makeText(context2, context2.getString(R.string.dyn_error_file_write_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
            case 5: {
                boolean[] shownFlag = (boolean[]) this.owner;
                Runnable runnable = (Runnable) this.context;
                TextView textView = (TextView) this.payload;
                shownFlag[0] = false;
                runnable.run();
                textView.setVisibility(View.GONE);
                break;
            }
            case 6: {
                CopyAction owner3 = (CopyAction) this.owner;
                Exception error = (Exception) this.context;
                TextView textView2 = (TextView) this.payload;
                if (!((Activity) owner3.activity).isFinishing()) {
                    Activity activity2 = (Activity) owner3.activity;
                    if (error instanceof CancelledException) {
                        UiUtils.handleCancelled(activity2);
                    } else if (textView2.isAttachedToWindow()) {
                        Object[] formatArgs = new Object[1];
                        Activity activity3 = (Activity) owner3.activity;
                        formatArgs[0] = OrderHistoryFormatter.normalizeLineBreaks(UiHelper.describeError(activity3, error, R.string.error_generic));
                        textView2.append(activity3.getString(R.string.history_error_load_batch_items_template, formatArgs));
                    }
                }
                break;
            }
            case 7: {
                List uris = (List) this.owner;
                Activity activity4 = (Activity) this.context;
                EditText editText = (EditText) this.payload;
                AtomicBoolean importing = ImeiFileImporter.importing;
                LinkedHashSet found = new LinkedHashSet();
                boolean isTooBig = false;
                try {
                    Iterator it2 = uris.iterator();
                    while (it2.hasNext()) {
                        Uri uri = (Uri) it2.next();
                        if (uri != null && "content".equalsIgnoreCase(uri.getScheme())) {
                            try {
                                String queryFileName = ImeiFileImporter.queryFileName(activity4, uri);
                                ImeiBatch batch = ContentExtractor.readTable(activity4.getContentResolver(), uri, queryFileName);
                                found.addAll(batch.items);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } catch (OutOfMemoryError e) {
                    isTooBig = true;
                } finally {
                    importing.set(false);
                }
                activity4.runOnUiThread(new FoundImeisTask(activity4, isTooBig, editText, found));
                break;
            }
            case 8: {
                Activity activity5 = (Activity) this.owner;
                Uri uri2 = (Uri) this.context;
                EditText editText2 = (EditText) this.payload;
                AtomicBoolean importing2 = ImeiFileImporter.importing;
                try {
                    String queryFileName2 = ImeiFileImporter.queryFileName(activity5, uri2);
                    ImeiBatch batch2 = ContentExtractor.readTable(activity5.getContentResolver(), uri2, queryFileName2);
                    activity5.runOnUiThread(new TaskRunnable(activity5, editText2, batch2, 9));
                } catch (FileTooLargeException tooLarge) {
                    String message2 = activity5.getString(R.string.toast_imei_file_too_large_template, tooLarge.megabytes);
                    activity5.runOnUiThread(new ActionTask(activity5, message2, 9));
                } catch (OutOfMemoryError e) {
                    String message3 = activity5.getString(R.string.toast_imei_file_too_large_template, 10);
                    activity5.runOnUiThread(new ActionTask(activity5, message3, 9));
                } catch (Exception e) {
                    String message4 = activity5.getString(R.string.toast_imei_import_failed);
                    activity5.runOnUiThread(new ActionTask(activity5, message4, 9));
                } finally {
                    importing2.set(false);
                }
                break;
            }
            default: {
                Activity activity6 = (Activity) this.owner;
                EditText editText3 = (EditText) this.context;
                ImeiBatch batch3 = (ImeiBatch) this.payload;
                String[] mimeTypes = ImeiFileImporter.mimeTypes;
                if (!activity6.isFinishing()) {
                    ImeiFileImporter.appendImeis(activity6, editText3, batch3.items, R.string.toast_imei_import_none_found);
                    break;
                }
                break;
            }
        }
    }
}
