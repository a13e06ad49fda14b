/*
 * Carries one unit of check-screen work whose meaning is picked by kind, with three untyped
 * arguments that each case casts for itself. Kinds 0, 2, 7 and 8 do blocking work and hand their
 * outcome to the main thread, by a handler post or by runOnUiThread. The other cases show toasts
 * or change views, so they need the main thread. Case 2 posts a kind 3 task and case 8 a kind 9
 * task, so each pair forms one round trip. Every UI case except 5 first checks that its fragment,
 * activity or view is still alive.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

// The check screen's work and its answers: kind 0 runs a batch order (BatchController), 1-4 save or copy the report
// (ExportController), 7-9 import IMEIs from files into the input field (FileImporter); nothing builds 5 (end a loading
// view) or 6 (a history batch's load error).
public final class CheckScreenTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public CheckScreenTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                BatchController controller = (BatchController) this.first;
                Context context = (Context) this.second;
                CheckRequest request = (CheckRequest) this.third;
                SyncManager poller = controller.poller;
                ActionHandler progress = controller.progress;
                // The poller's report is reset before anything else, so nothing from an earlier
                // run remains in it.
                poller.report.reset();
                String serviceKey = (String) request.owner;
                // The last order id saved for this service key; an empty value means there is
                // nothing to resume.
                String savedOrderId = context.getSharedPreferences(OrderStore.PREFS_NAME, Context.MODE_PRIVATE).getString(serviceKey, "");
                // A labelled block, so a licence error or a resumed order can leave with break
                // work and still reach the closing post at the end.
                work: {
                    // a stored order that is still running is resumed instead of submitting a new one
                    if (!savedOrderId.isEmpty()) {
                        // Only an id matching the stored pattern is probed. An id that does not
                        // match goes straight to validation and is not cleared.
                        if (savedOrderId.matches(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}))) {
                            OrderState state;
                            try {
                                // A status probe. Any status other than done or failed counts as
                                // still running, and a missing order counts as finished. Any other
                                // failure becomes ERROR, which neither resumes the order nor
                                // clears the stored id.
                                ParseResult status = UiUtils.fetchPage(context, savedOrderId, new java.util.HashSet<Integer>(), 0, 15000);
                                if (!"done".equals(status.value) && !"failed".equals(status.value)) {
                                    state = OrderState.ACTIVE;
                                } else {
                                    state = OrderState.FINISHED;
                                }
                            } catch (OrderNotFoundException e) {
                                state = OrderState.FINISHED;
                            } catch (LicenseException e) {
                                state = OrderState.LICENSE_ERROR;
                            } catch (Exception e) {
                                state = OrderState.ERROR;
                            }
                            if (state == OrderState.LICENSE_ERROR) {
                                progress.onLicenseError();
                                break work;
                            }
                            // A running order is announced with count 0 and the resume flag set,
                            // then followed by sync. The new input is not validated or sent in
                            // this run.
                            if (state == OrderState.ACTIVE) {
                                ((BatchController) progress.controller).handler.post(new TextDispatchRunnable(progress, savedOrderId, 4));
                                progress.onOrderStarted(0, savedOrderId, true);
                                try {
                                    poller.sync(context, serviceKey, savedOrderId, 0, progress);
                                } catch (Exception e) {
                                    // sync passes a licence refusal on undeclared
                                    if (e instanceof LicenseException) {
                                        progress.onLicenseError();
                                    } else if (!SyncManager.isInterruption(e)) {
                                        SyncManager.postError(e, savedOrderId, progress);
                                    }
                                }
                                break work;
                            }
                            if (state == OrderState.FINISHED) {
                                // A finished order's saved id is dropped, so a new order can be
                                // submitted below.
                                OrderStore.clearOrder(context, serviceKey);
                            }
                        }
                    }
                    ParseResult validation = DigitScanner.parse((String) request.input, (String) request.format, (String) request.pattern);
                    int index = 0;
                    for (ValidationIssue error : (ArrayList<ValidationIssue>) validation.errors) {
                        String value = error.value;
                        ImeiError reason = error.reason;
                        index++;
                        // Each invalid entry, numbered from 1, is posted as a row with its
                        // localized reason. Any reason not listed uses the invalid-length message.
                        int messageId = reason == ImeiError.INVALID_LUHN ? R.string.dyn_error_invalid_luhn
                                : reason == ImeiError.REPEATED_DIGITS ? R.string.dyn_error_repeated_digits
                                : reason == ImeiError.DUPLICATE_IMEI ? R.string.dyn_error_duplicate_imei
                                : reason == ImeiError.INVALID_FORMAT ? R.string.dyn_error_invalid_format
                                : reason == ImeiError.VALUE_TOO_LONG ? R.string.dyn_error_value_too_long
                                : R.string.dyn_error_invalid_length;
                        String message = ((BatchController) progress.controller).getStringOrEmpty(messageId);
                        ((BatchController) progress.controller).handler.post(new RowDispatchRunnable(progress, value, message, index, 1));
                    }
                    // Submitting needs at least one valid number and a batch that is not stopped.
                    // Otherwise finishing is set and only the closing post runs.
                    if (!validation.valid.isEmpty() && !((BatchController) progress.controller).batch.stopped) {
                        // Becomes true only after the order id is stored and announced. An
                        // interruption before that marks the batch aborted; one during polling
                        // does not.
                        boolean submitted = false;
                        try {
                            PreparedRequest prepared = RequestBuilder.prepare((List) request.fields, (Map) request.values);
                            ArrayList<String> imeis = new ArrayList<>();
                            Iterator iterator = validation.valid.iterator();
                            while (iterator.hasNext()) {
                                imeis.add((String) iterator.next() + prepared.suffix);
                            }
                            String payload = SyncManager.buildSignature(serviceKey, imeis, (Map) prepared.params);
                            // the request id stored for the same payload is reused
                            String requestId = OrderStore.getRequestId(context, serviceKey, payload);
                            // A new UUID is stored with the payload before sending. If the answer
                            // is lost, the next attempt with identical input sends the same id.
                            if (requestId.isEmpty()) {
                                requestId = UUID.randomUUID().toString();
                                OrderStore.saveRequestId(context, serviceKey, requestId, payload);
                            }
                            // Read before the request, so the saved order time is the moment of
                            // submission.
                            long currentTimeMillis = System.currentTimeMillis();
                            SubmitResult result = UiUtils.submitOrder(context, serviceKey, imeis, (Map) prepared.params, requestId);
                            Integer lastStatus = ApiClient.lastResponseCode.get();
                            int statusCode;
                            // No recorded status counts as 0, which keeps the stored request id.
                            if (lastStatus == null) {
                                statusCode = 0;
                            } else {
                                statusCode = lastStatus;
                            }
                            // client errors other than 401, 409 and 429 drop the stored request id as well
                            if (result.success || statusCode != 401 && statusCode != 409
                                    && statusCode != 429 && statusCode >= 400 && statusCode < 500) {
                                // For example, success or status 400 clears the id. Status 401,
                                // 409, 429, 500 or 0 keeps it for a retry with the same id.
                                OrderStore.clearRequestId(context, serviceKey);
                            }
                            if (!result.success) {
                                // A failed submit becomes a service exception and is handled by
                                // the catch blocks below.
                                throw SyncManager.toServiceException(result.error);
                            }
                            if (result.orderId.isEmpty()) {
                                throw new RequestException(ErrorCode.MISSING_ORDER_ID, null);
                            }
                            // The order id is saved under the service key before polling, so a
                            // later run can find and resume it.
                            context.getSharedPreferences(OrderStore.PREFS_NAME, Context.MODE_PRIVATE)
                                    .edit().putString(serviceKey, result.orderId)
                                    .apply();
                            OrderStore.saveOrderTime(context, serviceKey, result.orderId, currentTimeMillis);
                            submitted = true;
                            progress.onOrderStarted(validation.valid.size(), result.orderId, false);
                            // sync follows the order through progress; the count passed is the
                            // number of valid inputs.
                            poller.sync(context, serviceKey, result.orderId, validation.valid.size(), progress);
                        } catch (LicenseException e) {
                            progress.onLicenseError();
                        } catch (Exception e) {
                            // An interruption is not reported. Before submission it marks the
                            // controller aborted; after submission it does nothing. Any other
                            // error is posted with the order id now saved for the service.
                            if (SyncManager.isInterruption(e)) {
                                if (!submitted) {
                                    ((BatchController) progress.controller).aborted = true;
                                }
                            } else {
                                SyncManager.postError(e, context.getSharedPreferences(OrderStore.PREFS_NAME, Context.MODE_PRIVATE).getString(serviceKey, ""),
                                        progress);
                            }
                        }
                    } else {
                        ((BatchController) progress.controller).finishing = true;
                    }
                }
                // Reached after both breaks and after every error the try block catches, so the
                // controller gets its closing step.
                controller.handler.post(new ControllerRunnable(controller, context, 1));
                return;
            }
            case 1: {
                ExportController controller = (ExportController) this.first;
                String failureMessage = (String) this.second;
                Uri savedUri = (Uri) this.third;
                // Cleared before the attachment check, so it is reset even when no toast is shown.
                controller.reportBusy = false;
                if (((ImeiCheckFragment) controller.host).isAttached()) {
                    // A null failure message means the save succeeded, and the toast names the
                    // saved file's last path segment.
                    Toast.makeText(controller.activity, failureMessage == null
                        ? controller.getStringArgs(R.string.dyn_toast_report_saved_template, savedUri.getLastPathSegment())
                        : controller.getStringArgs(R.string.dyn_toast_file_save_failed_template, failureMessage), Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 2: {
                ExportController controller = (ExportController) this.first;
                ReportBlock builder = (ReportBlock) this.second;
                CopyAction copyAction = (CopyAction) this.third;
                String value = "";
                try {
                    // Builds the report text off the main thread. The result, or an empty text on
                    // failure, goes to kind 3 on the main handler.
                    value = ShareText.stripSection(ShareText.cleanLines(builder.render()));
                } catch (Throwable t) {
                    // an empty text is passed on when building fails
                }
                ExportController.mainHandler.post(new CheckScreenTask(controller, copyAction, value, 3));
                return;
            }
            case 3: {
                ExportController controller = (ExportController) this.first;
                CopyAction copyAction = (CopyAction) this.second;
                String reportText = (String) this.third;
                controller.reportBusy = false;
                if (((ImeiCheckFragment) controller.host).isAttached()) {
                    ImeiCheckFragment fragment = (ImeiCheckFragment) copyAction.fragment;
                    Activity activity = fragment.getActivity();
                    // Both the host fragment and the copy action's fragment must still be
                    // attached, with an activity, before anything is copied.
                    if (fragment.isAttached() && activity != null) {
                        String formatted = ButtonFactory.appendAppName(activity, reportText);
                        if (UiHelper.copyToClipboard(activity,
                                StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), formatted)) {
                            // The toast appears only when copyToClipboard reports success.
                            Toast.makeText(activity, fragment.getStringSafe(R.string.toast_copied), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return;
            }
            case 4: {
                ExportController controller = (ExportController) this.first;
                Throwable failure = (Exception) this.second;
                String savedPath = (String) this.third;
                controller.reportBusy = false;
                if (((ImeiCheckFragment) controller.host).isAttached()) {
                    Activity currentActivity = controller.activity;
                    // A null failure means the save worked. The folder name is shown, and the
                    // pending-save flag on the export state is cleared.
                    if (failure == null) {
                        Toast.makeText(currentActivity,
                                controller.getStringArgs(R.string.dyn_saved_success_template, controller.resolveFolderName(savedPath)), Toast.LENGTH_LONG)
                                .show();
                        controller.exportState.failed = false;
                    } else if (failure instanceof CheckException) {
                        Toast.makeText(currentActivity,
                                controller.getStringArgs(R.string.dyn_error_save_failed_template,
                                controller.getStringArgs(R.string.dyn_error_create_file_template, ((CheckException) failure).message)),
                                Toast.LENGTH_SHORT).show();
                    } else if (failure instanceof SecurityException) {
                        // A SecurityException is reported as having no access to the folder.
                        controller.showMessage(controller.getString(R.string.dyn_error_no_folder_access));
                    } else {
                        // A failure without a message uses the unknown-error text. A message
                        // containing any of three markers is reported as an invalid save folder;
                        // any other message goes into the generic failure toast.
                        String errorMessage = failure.getMessage() == null ? controller.getString(R.string.dyn_error_unknown) : failure.getMessage();
                        StringFogImpl fog = StringDecryptor.fog;
                        if (errorMessage.contains(fog.decrypt(new byte[]{}, new byte[]{}))
                                || errorMessage.contains(fog.decrypt(new byte[]{}, new byte[]{}))
                                || errorMessage.contains(fog.decrypt(new byte[]{}, new byte[]{}))) {
                            controller.showMessage(controller.getString(R.string.dyn_error_save_folder_invalid));
                        } else {
                            Toast.makeText(currentActivity, controller.getStringArgs(R.string.dyn_error_save_failed_template, errorMessage),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return;
            }
            case 5: {
                boolean[] activityRef = (boolean[]) this.first;
                Runnable backgroundRunnable = (Runnable) this.second;
                TextView loadingView = (TextView) this.third;
                // Clears the shared flag before running the follow-up, then hides the loading
                // view.
                activityRef[0] = false;
                backgroundRunnable.run();
                loadingView.setVisibility(View.GONE);
                return;
            }
            case 6: {
                CopyAction history = (CopyAction) this.first;
                Throwable record = (Exception) this.second;
                TextView itemsView = (TextView) this.third;
                if (!((Activity) history.activity).isFinishing()) {
                    Activity hostActivity = (Activity) history.activity;
                    // A licence refusal opens the error dialog even when the items view is
                    // detached. Other errors are appended to the view only while it is attached.
                    if (record instanceof LicenseException) {
                        UiUtils.showErrorDialog(hostActivity);
                    } else if (itemsView.isAttachedToWindow()) {
                        String errorMessage = HistoryReportBuilder.sanitize(record.getMessage());
                        String errorText = ((Activity) history.activity).getString(R.string.history_error_load_batch_items_template, errorMessage);
                        itemsView.append(errorText);
                    }
                }
                return;
            }
            case 7: {
                List<Uri> files = (List<Uri>) this.first;
                Activity context = (Activity) this.second;
                EditText targetField = (EditText) this.third;
                AtomicBoolean importRunning = FileImporter.importRunning;
                // A linked set, so numbers keep their first-seen order across all files and a
                // number found in several files appears once.
                LinkedHashSet<String> collectedImeis = new LinkedHashSet<>();
                boolean outOfMemory = false;
                try {
                    for (Uri fileUri : files) {
                        // Only content URIs are read; null URIs and other schemes are skipped.
                        if (fileUri != null && "content".equalsIgnoreCase(fileUri.getScheme())) {
                            try {
                                String fileName = FileImporter.resolveFileName(context, fileUri);
                                ImportResult fileResult = ImeiFilter.readImeis(context.getContentResolver(), fileUri, fileName);
                                collectedImeis.addAll(fileResult.imeis);
                            } catch (Exception e) {
                                // Skip this file on error
                            }
                        }
                    }
                } catch (OutOfMemoryError e) {
                    // Running out of memory stops the whole loop. What was collected so far is
                    // still handed on, with the flag set.
                    outOfMemory = true;
                } finally {
                    // Released in finally, before the UI step is posted, so a new import can start
                    // even when reading failed.
                    importRunning.set(false);
                }
                context.runOnUiThread(new ImportRunnable(context, outOfMemory, collectedImeis, targetField));
                return;
            }
            case 8: {
                Activity context = (Activity) this.first;
                Uri pickedUri = (Uri) this.second;
                EditText targetField = (EditText) this.third;
                try {
                    String fileName = FileImporter.resolveFileName(context, pickedUri);
                    ImportResult result = ImeiFilter.readImeis(context.getContentResolver(), pickedUri, fileName);
                    context.runOnUiThread(new CheckScreenTask(context, targetField, result, 9));
                } catch (SizeLimitException e) {
                    // A size-limit error reports the limit carried by the exception. Running out
                    // of memory reports the same message with 10.
                    context.runOnUiThread(new ActionTask(context, context.getString(R.string.toast_imei_file_too_large_template, Integer.valueOf(e.megabytes)), 9));
                } catch (OutOfMemoryError e) {
                    String sizeError = context.getString(R.string.toast_imei_file_too_large_template, Integer.valueOf(10));
                    context.runOnUiThread(new ActionTask(context, sizeError, 9));
                } catch (Exception e) {
                    String errorMsg = context.getString(R.string.toast_imei_import_failed, e.getMessage());
                    context.runOnUiThread(new ActionTask(context, errorMsg, 9));
                } finally {
                    // Released on every path, including the error toasts.
                    FileImporter.importRunning.set(false);
                }
                return;
            }
            // Kind 9 and any other kind land here to fill the field with the imported numbers.
            default: {
                Activity activity = (Activity) this.first;
                TextView targetField = (EditText) this.second;
                ImportResult importResult = (ImportResult) this.third;
                // Nothing is shown once the activity is finishing. An empty import only shows a
                // toast and leaves the field unchanged.
                if (!activity.isFinishing() && importResult.imeis.isEmpty()) {
                    Toast.makeText(activity, activity.getString(R.string.toast_imei_import_none_found), Toast.LENGTH_LONG).show();
                } else if (!activity.isFinishing()) {
                    String formattedImeis = FileImporter.joinLines(importResult.imeis);
                    // The field's earlier text is replaced, not appended to.
                    targetField.setText(formattedImeis);
                    Toast.makeText(activity, activity.getString(R.string.toast_imei_imported_count, Integer.valueOf(importResult.imeis.size())), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
}
