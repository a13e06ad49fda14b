/*
 * ActionTask is a Runnable that switches on an int action code and casts target and argument to
 * the types that case expects, so a mismatched code and object pair fails with a
 * ClassCastException when it runs. Some cases do blocking work: fetching and storing remote
 * config, sending reports, syncing, fetching a profile, checking orders, counting orders and
 * building reports. These post their results through a Handler, View.post or runOnUiThread. The
 * other cases update views directly and need the main thread, as Android requires. Case 5 chains
 * to case 6 by posting a new ActionTask to the activity's handler.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;
import com.alnoren.checker.core.auth.n;
import com.alnoren.checker.feature.dynamicservice.ClassificationResultsActivity;
import com.alnoren.checker.feature.home.MainActivity;
import com.alnoren.checker.feature.login.LoginActivity;
import com.alnoren.checker.feature.orders.OrdersCheckReceiver;
import com.alnoren.checker.feature.scanner.ScannerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// Runs one of several small UI and background actions, chosen by the action code.
public final class ActionTask implements Runnable {
    /**
     * Codes 0 to 18 have their own case. Any other value falls to the default branch, which casts
     * argument to ScanResultCallback and target to Context.
     */
    public final int action;
    public final Object argument;
    public final Object target;

    /**
     * When a call matches both constructors, this more specific overload wins, and its first
     * parameter becomes argument, not target. For example, new ActionTask(runnable, context, 0)
     * stores context as target and runnable as argument.
     */
    public ActionTask(Object argument, Context target, int action) {
        this.action = action;
        this.argument = argument;
        this.target = target;
    }

    /**
     * Takes target first. A String second parameter, as in case 5's new ActionTask(activity,
     * summary, 6), can only match this overload.
     */
    public ActionTask(Object target, Object argument, int action) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                {
                    // Case 0 refreshes remote config from the server. target is the Context and
                    // argument is an optional callback run on a LicenseException.
                    Context context = (Context) this.target;
                    Runnable onSessionExpired = (Runnable) this.argument;
                    try {
                        // awaitLatch blocks, so this case has to run off the main thread.
                        TaskGroup.awaitLatch();
                        JSONObject request = new JSONObject();
                        // The current token is added to the request only when
                        // RemoteConfigLoader.hasToken is set, and then under a key decoded through
                        // StringDecoder.fog.
                        if (RemoteConfigLoader.hasToken) {
                            byte[] encoded = {};
                            request.put(StringDecoder.fog.decrypt(encoded, new byte[]{}),
                                    RemoteConfigLoader.token);
                        }
                        String response = ApiClient.submitDevice(20000, context, n.b(20), request.toString());
                        // A response that is not valid JSON throws here and ends up in the generic
                        // catch, leaving the stored config untouched.
                        JSONObject config = new JSONObject(response);
                        byte[] encoded = {};
                        StringFogImpl fog = StringDecoder.fog;
                        // Nothing is read or written in preferences unless this flag in the
                        // response is true.
                        if (config.optBoolean(fog.decrypt(encoded, new byte[]{}),
                                false)) {
                            String prefsName = RemoteConfigLoader.prefsName;
                            SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                            String key = RemoteConfigLoader.configKey;
                            String string = sharedPreferences.getString(key, null);
                            // stored value is kept only if it looks like plain JSON
                            boolean storedIsJson = !(string == null || string.isEmpty()
                                    || string.charAt(0) != '{' && string.charAt(0) != '[');
                            // The new config is applied when a second flag is false and either the
                            // response's string field differs from the current token or no token
                            // is held. Otherwise a stored value that still looks like plain JSON
                            // is written back in encrypted form.
                            if (!config.optBoolean(fog.decrypt(new byte[]{},
                                    new byte[]{}), false)
                                    && (!config.optString(fog.decrypt(new byte[]{},
                                    new byte[]{}), "").equals(RemoteConfigLoader.token)
                                    || !RemoteConfigLoader.hasToken)) {
                                // The in-memory config is updated from the response before the
                                // same JSON is persisted.
                                RemoteConfigLoader.applyConfig(config);
                                SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
                                String plain = config.toString();
                                String stored = null;
                                if (plain != null) {
                                    // If SecurePrefs.encrypt returns null, the plaintext is stored
                                    // instead, so the key is still written.
                                    String encrypted = SecurePrefs.encrypt(plain);
                                    if (encrypted != null) {
                                        stored = encrypted;
                                    } else {
                                        stored = plain;
                                    }
                                }
                                // apply() queues an asynchronous write, so this thread does not
                                // wait for disk.
                                editor.putString(key, stored).apply();
                            } else if (storedIsJson) {
                                SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
                                String stored = null;
                                if (string != null) {
                                    // This rewrites the already stored plaintext JSON through
                                    // encryption, so the next read no longer sees a value starting
                                    // with a brace or bracket.
                                    String encrypted = SecurePrefs.encrypt(string);
                                    if (encrypted != null) {
                                        stored = encrypted;
                                    } else {
                                        stored = string;
                                    }
                                }
                                editor.putString(key, stored).apply();
                            }
                        }
                    } catch (LicenseException e) {
                        // A LicenseException runs the optional callback. Every other exception,
                        // including network and JSON failures, is swallowed silently.
                        if (onSessionExpired != null) {
                            onSessionExpired.run();
                        }
                    } catch (Exception e) {}
                    return;
                }
            case 1:
                // Case 1 hands the Context and the String straight to ApiClient.sendReport. Case
                // 15 does the same with a LoginActivity.
                ApiClient.sendReport((Context) this.target, (String) this.argument);
                return;
            case 2:
                {
                    // Case 2 handles a failed renewal. When the fragment is detached nothing
                    // happens, since getString on a detached fragment would throw.
                    AccountFragment renewalFragment = (AccountFragment) this.target;
                    Exception error = (Exception) this.argument;
                    if (renewalFragment.isAdded()) {
                        View btnTopUpTab = renewalFragment.renewButton;
                        if (btnTopUpTab != null) {
                            // The renew button is re-enabled for every error, so the user can
                            // retry.
                            btnTopUpTab.setEnabled(true);
                        }
                        if (error instanceof SessionExpiredException) {
                            // A session-expiry error is handed to the host activity, which is cast
                            // to BaseActivity. Any other error only shows the unresolved status
                            // text.
                            if (renewalFragment.getActivity() != null) {
                                ((BaseActivity) renewalFragment.getActivity()).onSessionExpired();
                            }
                        } else {
                            renewalFragment.setStatus(renewalFragment.getString(R.string.status_renew_unresolved));
                        }
                    }
                    return;
                }
            case 3:
                {
                    MessageListPresenter messageListController = (MessageListPresenter) this.target;
                    // Case 3 uses only the first element of the array. A null first element makes
                    // the case do nothing.
                    ExpandableItemView[] expandableItemViews = (ExpandableItemView[]) this.argument;
                    ExpandableItemView expandableItemView = expandableItemViews[0];
                    if (expandableItemView != null) {
                        SpannableStringBuilder text = expandableItemView.text;
                        SpannableStringBuilder builder = new SpannableStringBuilder(text != null ? text : "");
                        // strip zero-width spaces
                        for (int index = builder.length() - 1; index >= 0; index--) {
                            if (builder.charAt(index) == '\u200b') {
                                builder.delete(index, index + 1);
                            }
                        }
                        // The item is marked complete, its pending chunk cleared and its progress
                        // view hidden before renderItem, so the render sees the final state.
                        expandableItemView.text = builder;
                        expandableItemView.pendingChunk = null;
                        expandableItemView.complete = true;
                        View progressView = expandableItemView.progressView;
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                        messageListController.renderItem(expandableItemView);
                    }
                    return;
                }
            case 4:
                {
                    ActionHandler resultCallback = (ActionHandler) this.target;
                    String batchName = (String) this.argument;
                    // Case 4 reaches the BatchController through the handler's target. The notice
                    // is shown only while its ImeiCheckFragment gate is attached, and it goes both
                    // to the status text and to a long toast.
                    if (((ImeiCheckFragment) ((BatchController) resultCallback.target).gate).isAttached()) {
                        String notice = ((BatchController) resultCallback.target)
                                .formatString(R.string.dyn_notice_pending_batch_still_running_template, batchName);
                        ((BatchController) resultCallback.target).ui.setStatusText(notice);
                        Toast.makeText(((BatchController) resultCallback.target).activity, notice, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            case 5:
                {
                    ClassificationResultsActivity classificationResultsActivity = (ClassificationResultsActivity) this.target;
                    List results = (List) this.argument;
                    // Case 5 builds the report from a copy of the results list, then posts case 6
                    // with the summary to the activity's handler, so views are only touched there.
                    String summary = ReportBuilder.buildReport(new ArrayList(results), new ViewFactory(classificationResultsActivity));
                    classificationResultsActivity.handler.post(new ActionTask(classificationResultsActivity, summary, 6));
                    return;
                }
            case 6:
                {
                    ClassificationResultsActivity classificationResultsActivity = (ClassificationResultsActivity) this.target;
                    String summary = (String) this.argument;
                    // An empty summary or a finishing activity leaves the previous reportText and
                    // summary as they were.
                    if (!classificationResultsActivity.isFinishing() && !summary.isEmpty()) {
                        classificationResultsActivity.reportText = summary;
                        classificationResultsActivity.updateSummary(classificationResultsActivity.filteredRows);
                    }
                    return;
                }
            case 7:
                {
                    ImeiCheckFragment resultFragment = (ImeiCheckFragment) this.target;
                    Map fields = (Map) this.argument;
                    // Case 7 starts a check only when the fragment is attached, no check is in
                    // progress and a main IMEI key is set.
                    if (resultFragment.isAttached() && !resultFragment.checkInProgress && resultFragment.mainImei != null) {
                        resultFragment.setCheckingState(true);
                        // The map value stored under mainImei is passed as the first argument. It
                        // is null when the map has no such key.
                        resultFragment.startCheck((String) fields.get(resultFragment.mainImei), fields);
                    }
                    return;
                }
            case 8:
                {
                    BaseActivity baseActivity = (BaseActivity) this.target;
                    CopyAction copyAction = (CopyAction) this.argument;
                    // Case 8 branches on the ErrorCode ordinal. 0 means success, 1 to 3 mean
                    // session expiry, 6 shows the incompatible-app dialog, and 4, 5 and 7 or above
                    // do nothing. Reordering ErrorCode constants changes this mapping.
                    int ordinal = ((ErrorCode) copyAction.status).ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1 && ordinal != 2 && ordinal != 3) {
                            // Showing a dialog on a finishing or destroyed activity fails, so both
                            // states are checked first.
                            if (ordinal == 6 && !baseActivity.isFinishing() && !baseActivity.isDestroyed()) {
                                Dialog errorDialog = baseActivity.errorDialog;
                                // A new dialog is built only when none exists or the old one is no
                                // longer showing, so repeated errors do not stack dialogs.
                                if (errorDialog == null || !errorDialog.isShowing()) {
                                    baseActivity.errorDialog = new AlertDialog.Builder(baseActivity)
                                            .setMessage(baseActivity.getString(R.string.error_app_incompatible))
                                            .setPositiveButton(android.R.string.ok, null).show();
                                }
                            }
                        } else {
                            baseActivity.onSessionExpired();
                        }
                    } else if (copyAction.data != null) {
                        if (baseActivity instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) baseActivity;
                            // The services screen gets ActivityAction 3 queued on the UI thread,
                            // before onReady runs, only when it is the current fragment.
                            if ("services".equals(mainActivity.currentFragmentTag)) {
                                mainActivity.runOnUiThread(new ActivityAction(mainActivity, 3));
                            }
                        }
                        baseActivity.onReady();
                    }
                    return;
                }
            case 9:
                {
                    Activity activity = (Activity) this.target;
                    String message = (String) this.argument;
                    // Case 9 skips the toast once the activity is finishing.
                    if (!activity.isFinishing()) {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            case 10:
                {
                    // In case 10 the roles are swapped: target is the Context and argument is the
                    // MainActivity.
                    MainActivity mainActivity = (MainActivity) this.argument;
                    Context context = (Context) this.target;
                    boolean synced;
                    try {
                        synced = UiUtils.runSync(context);
                    } finally {
                        // Clearing syncStarted in finally lets a later sync start even when
                        // runSync throws, though the exception still propagates.
                        mainActivity.syncStarted = false;
                    }
                    // ActivityAction 2 is queued on the UI thread only when the sync reports
                    // success.
                    if (synced) {
                        mainActivity.runOnUiThread(new ActivityAction(mainActivity, 2));
                    }
                    return;
                }
            case 11:
                {
                    Context context = (Context) this.target;
                    TextView badge = (TextView) this.argument;
                    int pending = 0;
                    // Case 11 counts the orders that are not terminal on the calling thread and
                    // then posts the count to the badge's UI thread. For example, five orders with
                    // two terminal give 3.
                    Iterator iterator = SectionStore.load(context).iterator();
                    while (iterator.hasNext()) {
                        if (!((OrderInfo) iterator.next()).isTerminal()) {
                            pending++;
                        }
                    }
                    badge.post(new VisibilityTextRunnable(pending, badge));
                    return;
                }
            case 12:
                {
                    LoginActivity loginActivity = (LoginActivity) this.target;
                    AccountInfo accountInfo = (AccountInfo) this.argument;
                    Handler handler = loginActivity.handler;
                    try {
                        // lets the checked CryptoException be caught below
                        if (false) {
                            throw (CryptoException) null;
                        }
                        // Case 12 posts a success as LoginResultTask mode 0 to the login handler.
                        // The first matching catch below decides the failure step: 2 for a
                        // rejected login, 3 for a crypto error and 4 for anything else.
                        ProfileData profileData = UiUtils.fetchProfile(loginActivity, accountInfo);
                        handler.post(new LoginResultTask(loginActivity, profileData, 0));
                    } catch (LoginRejectedException e) {
                        handler.post(new LoginStepTask(loginActivity, 2));
                    } catch (CryptoException e) {
                        handler.post(new LoginStepTask(loginActivity, 3));
                    } catch (Exception e) {
                        handler.post(new LoginStepTask(loginActivity, 4));
                    }
                    return;
                }
            case 13:
                {
                    LoginActivity loginActivity = (LoginActivity) this.target;
                    ResultPair savedCredentials = (ResultPair) this.argument;
                    // Case 13 does nothing when no credentials were saved.
                    if (savedCredentials != null) {
                        // Saved credentials are filled in only while both fields are still empty,
                        // so text the user typed is never overwritten. status holds the username
                        // and value holds the password.
                        if (!loginActivity.isFinishing() && !loginActivity.isDestroyed()
                                && loginActivity.usernameInput.getText().length() <= 0
                                && loginActivity.passwordInput.getText().length() <= 0) {
                            loginActivity.usernameInput.setText((String) savedCredentials.status);
                            // An empty saved password leaves the password field blank.
                            if (!((String) savedCredentials.value).isEmpty()) {
                                loginActivity.passwordInput.setText((String) savedCredentials.value);
                            }
                            CompoundButton rememberCheckBox = loginActivity.rememberCheckBox;
                            if (rememberCheckBox != null) {
                                rememberCheckBox.setChecked(true);
                            }
                        }
                    }
                    return;
                }
            case 14:
                {
                    LoginActivity loginActivity = (LoginActivity) this.target;
                    CopyAction copyAction = (CopyAction) this.argument;
                    // Case 14 hides the progress bar first, whatever the outcome.
                    loginActivity.progressBar.setVisibility(View.GONE);
                    // Ordinal 0 opens the main screen, 2 shows the default session text, 3 shows
                    // the prefixed session message, 5 shows a processing error and 6 shows the
                    // incompatible-app error. Any other ordinal, such as 1 or 4, falls back to
                    // offline handling.
                    int ordinal = ((ErrorCode) copyAction.status).ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 2) {
                            if (ordinal != 3) {
                                if (ordinal != 5) {
                                    if (ordinal != 6) {
                                        // With a stored id the app opens offline after a toast.
                                        // Without one it shows the no-internet error and
                                        // re-enables the form.
                                        if (PrefsStore.hasStoredId(loginActivity)) {
                                            Toast.makeText(loginActivity, loginActivity.getString(R.string.offline_mode_toast), Toast.LENGTH_LONG)
                                                    .show();
                                            loginActivity.openMain();
                                        } else {
                                            loginActivity.showError(loginActivity.getString(R.string.error_no_internet));
                                            loginActivity.enableForm();
                                        }
                                    } else {
                                        loginActivity.showError(loginActivity.getString(R.string.error_app_incompatible));
                                        loginActivity.enableForm();
                                    }
                                } else {
                                    loginActivity.showError(loginActivity.getString(R.string.error_response_processing));
                                    loginActivity.enableForm();
                                }
                            } else {
                                // An empty server message is replaced by the default session text
                                // inside the prefix template.
                                loginActivity.showError(loginActivity.getString(R.string.session_expired_prefix,
                                        ((String) copyAction.message).isEmpty()
                                        ? loginActivity.getString(R.string.error_session_expired_default)
                                        : (String) copyAction.message));
                                loginActivity.enableForm();
                            }
                        } else {
                            loginActivity.showError(loginActivity.getString(R.string.error_session_expired_default));
                            loginActivity.enableForm();
                        }
                    } else {
                        loginActivity.openMain();
                    }
                    return;
                }
            case 15:
                {
                    LoginActivity loginActivity = (LoginActivity) this.target;
                    String value = (String) this.argument;
                    ApiClient.sendReport(loginActivity, value);
                    return;
                }
            case 16:
                {
                    Context context = (Context) this.target;
                    // Case 16 holds the receiver's pending result, so the broadcast must be
                    // finished when the work ends.
                    BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.argument;
                    try {
                        OrderSync.checkOrders(context, OrderNotifier.DEFAULT);
                    } catch (Exception e) {} finally {
                        // finish() sits in finally, so the broadcast is completed even when
                        // checkOrders throws. The exception itself is swallowed.
                        pendingResult.finish();
                    }
                    return;
                }
            case 17:
                {
                    OrdersFragment ordersFragment = (OrdersFragment) this.target;
                    List list = (List) this.argument;
                    // Case 17 shows the fetched orders only when none are shown yet, so a list
                    // already displayed is not replaced.
                    if (ordersFragment.isAdded() && ordersFragment.getActivity() != null && ordersFragment.orders.isEmpty()) {
                        ordersFragment.showOrders(list);
                    }
                    return;
                }
            case 18:
                {
                    ScannerActivity scannerActivity = (ScannerActivity) this.target;
                    String rawCode = (String) this.argument;
                    // Case 18 handles one decoded scanner result. A null code, or a result already
                    // sent, skips everything except clearing the decoding flag at the end.
                    if (rawCode != null && !scannerActivity.resultSent) {
                        String digits = UiHelper.digitsOnly(rawCode);
                        if (scannerActivity.liveCheckMode) {
                            String imei = UiHelper.digitsOnly(rawCode);
                            // In live mode a code counts as an IMEI only if it has exactly 15
                            // digits, passes the Luhn check and is not blacklisted. A 14-digit
                            // read, for example, is rejected here.
                            if (imei.length() != 15 || !UiHelper.isLuhnValid(imei) || UiHelper.isBlacklisted(imei)) {
                                imei = null;
                            }
                            if (imei == null) {
                                scannerActivity.lastDecodeTime = System.currentTimeMillis();
                                String message = scannerActivity.getString(R.string.scanner_not_imei);
                                if (scannerActivity.hintView != null) {
                                    Handler handler = scannerActivity.mainHandler;
                                    ScannerTextTask clearHintTask = scannerActivity.clearHintTask;
                                    // Removing the pending clear first restarts the 2500 ms timer,
                                    // so an earlier clear cannot wipe this new hint early.
                                    handler.removeCallbacks(clearHintTask);
                                    scannerActivity.hintView.setText(message);
                                    handler.postDelayed(clearHintTask, 2500L);
                                }
                            } else if (scannerActivity.service != null) {
                                scannerActivity.lastDecodeTime = System.currentTimeMillis();
                                // Duplicates only show a hint and do not start a second check.
                                if (scannerActivity.seenNumbers.contains(imei)) {
                                    String message = scannerActivity.getString(R.string.scanner_duplicate);
                                    if (scannerActivity.hintView != null) {
                                        Handler handler = scannerActivity.mainHandler;
                                        ScannerTextTask clearHintTask = scannerActivity.clearHintTask;
                                        handler.removeCallbacks(clearHintTask);
                                        scannerActivity.hintView.setText(message);
                                        handler.postDelayed(clearHintTask, 2500L);
                                    }
                                } else {
                                    // The IMEI is recorded before the check starts, so a repeat
                                    // decode during the check counts as a duplicate.
                                    scannerActivity.seenNumbers.add(imei);
                                    scannerActivity.hasScans = true;
                                    scannerActivity.addScannedEntry(imei, scannerActivity.getString(R.string.scanner_checking_template, imei), true);
                                    scannerActivity.countView.setText(scannerActivity.getString(R.string.scanner_scanned_count_template,
                                            UiHelper.formatCount(scannerActivity.seenNumbers.size())));
                                    Context applicationContext = scannerActivity.getApplicationContext();
                                    CheckRequest checkRequest = new CheckRequest();
                                    ServiceParams service = scannerActivity.service;
                                    checkRequest.owner = service.title;
                                    checkRequest.input = imei;
                                    checkRequest.fields = service.headers;
                                    // Every header except the selected one becomes an entry in
                                    // insertion order. Checkbox and toggle headers map to "true"
                                    // only when their description equals "true" ignoring case, and
                                    // to "false" otherwise. For other headers a null description
                                    // becomes "". A later header with the same name overwrites an
                                    // earlier one.
                                    Map fieldValues = new LinkedHashMap<>();
                                    ServiceItem selected = SelectionUtils.findSelected(scannerActivity.service.headers);
                                    for (ServiceItem serviceItem : (ArrayList<ServiceItem>) scannerActivity.service.headers) {
                                        if (serviceItem == selected) {
                                            continue;
                                        }
                                        if (!"checkbox".equals(serviceItem.type) && !"toggle".equals(serviceItem.type)) {
                                            String name = serviceItem.name;
                                            String value = serviceItem.description;
                                            if (value == null) {
                                                value = "";
                                            }
                                            fieldValues.put(name, value);
                                            continue;
                                        }
                                        String name = serviceItem.name;
                                        String description = serviceItem.description;
                                        String flag = "true";
                                        if (!"true".equalsIgnoreCase(description)) {
                                            flag = "false";
                                        }
                                        fieldValues.put(name, flag);
                                    }
                                    checkRequest.values = fieldValues;
                                    ServiceParams currentService = scannerActivity.service;
                                    ArrayList headers = currentService.headers;
                                    Integer timeoutMillis;
                                    int timeoutValue;
                                    // A missing timeout or max-age value counts as 0 when
                                    // resolveSize computes the session size.
                                    if (currentService != null && (timeoutMillis = currentService.timeoutMillis) != null) {
                                        timeoutValue = timeoutMillis;
                                    } else {
                                        timeoutValue = 0;
                                    }
                                    ServiceParams latestService = scannerActivity.service;
                                    Integer maxAgeSeconds;
                                    int maxAgeValue;
                                    if (latestService != null && (maxAgeSeconds = latestService.maxAgeSeconds) != null) {
                                        maxAgeValue = maxAgeSeconds;
                                    } else {
                                        maxAgeValue = 0;
                                    }
                                    checkRequest.session = UiHelper.resolveSize(headers, timeoutValue, maxAgeValue);
                                    // The selected header, if there is one, supplies the request's
                                    // format and pattern from its label and color.
                                    if (selected != null) {
                                        checkRequest.format = selected.label;
                                        checkRequest.pattern = selected.color;
                                    }
                                    CheckController checkController = new CheckController();
                                    // These one-element arrays serve as mutable flags and slots
                                    // that ScanTask receives and can write. All start false or
                                    // null.
                                    boolean[] checkDone = {false};
                                    boolean[] checkFailed = {false};
                                    boolean[] resultShown = {false};
                                    String[] errorText = {null};
                                    boolean[] authError = {false};
                                    boolean[] networkError = {false};
                                    ErrorKind[] errorKind = {null};
                                    boolean[] finished = {false};
                                    // liveRunning is set before the task is queued on the
                                    // executor.
                                    scannerActivity.liveRunning = true;
                                    scannerActivity.executor.execute(new ScanTask(scannerActivity, checkController, applicationContext,
                                            checkRequest, checkFailed, authError, networkError, imei,
                                            checkDone, resultShown, errorText, errorKind, finished));
                                }
                            } else {
                                // resultSent is set before finishing, so any decode that arrives
                                // later is ignored by the check at the top of the case.
                                scannerActivity.resultSent = true;
                                Intent intent = new Intent();
                                intent.putExtra("SCAN_RESULT", imei);
                                scannerActivity.setResult(Activity.RESULT_OK, intent);
                                scannerActivity.finish();
                                UiHelper.notifyScanned(scannerActivity);
                            }
                        } else if (digits.length() == 15) {
                            if (scannerActivity.scannedNumbers.contains(digits)) {
                                scannerActivity.showToast(scannerActivity.getString(R.string.scanner_duplicate));
                            } else {
                                scannerActivity.scannedNumbers.add(digits);
                                scannerActivity.lastDecodeTime = System.currentTimeMillis();
                                TextView countText = scannerActivity.countView;
                                Object[] formatArgs = new Object[1];
                                ArrayList capturedCodes = scannerActivity.scannedNumbers;
                                formatArgs[0] = UiHelper.formatCount(capturedCodes.size());
                                countText.setText(scannerActivity.getString(R.string.scanner_scanned_count_template, formatArgs));
                                StringBuilder builder = new StringBuilder();
                                int number;
                                // The loop rebuilds the whole numbered list each time. With two
                                // codes the text is "1. " plus the first, a newline, then "2. "
                                // plus the second and a final newline.
                                for (int index = 0; index < capturedCodes.size(); index = number) {
                                    number = index + 1;
                                    builder.append(number);
                                    builder.append(". ");
                                    builder.append((String) capturedCodes.get(index));
                                    builder.append("\n");
                                }
                                scannerActivity.scannedListView.setText(builder.toString());
                                scannerActivity.showToast(scannerActivity.getString(R.string.scanner_captured_template, digits));
                            }
                        } else if (digits.length() > 0) {
                            scannerActivity.showToast(scannerActivity.getString(R.string.scanner_wrong_length_template,
                                    UiHelper.formatCount(digits.length())));
                        }
                    }
                    // decoding is cleared on every path, including null or ignored results, so the
                    // next frame can be decoded.
                    scannerActivity.decoding = false;
                    return;
                }
            default:
                {
                    ScanResultCallback listener = (ScanResultCallback) this.argument;
                    // The default case reloads the service by its current title and keeps the old
                    // service when the reload returns null.
                    ServiceParams refreshService = UiHelper.refreshService((Context) this.target, listener.activity.service.title);
                    if (refreshService != null) {
                        listener.activity.service = refreshService;
                    }
                    listener.activity.refreshUi();
                    listener.activity.priceLoaded = true;
                    ScannerActivity scannerActivity = listener.activity;
                    Button button = (Button) scannerActivity.findViewById(R.id.btnPriceContinue);
                    if (button != null) {
                        ServiceParams service = scannerActivity.service;
                        if (service != null) {
                            ArrayList headers = service.headers;
                            Integer timeoutMillis;
                            int timeoutValue;
                            if (service != null && (timeoutMillis = service.timeoutMillis) != null) {
                                timeoutValue = timeoutMillis;
                            } else {
                                timeoutValue = 0;
                            }
                            ServiceParams latestService = scannerActivity.service;
                            Integer maxAgeSeconds;
                            int maxAgeValue;
                            if (latestService != null && (maxAgeSeconds = latestService.maxAgeSeconds) != null) {
                                maxAgeValue = maxAgeSeconds;
                            } else {
                                maxAgeValue = 0;
                            }
                            Size resolveSize = UiHelper.resolveSize(headers, timeoutValue, maxAgeValue);
                            // Height takes precedence and width is the fallback. For example,
                            // height 0 and width 50 give 50 with the silver label, while a price
                            // of 0 or less shows the free text.
                            int price = resolveSize.height;
                            if (price <= 0) {
                                price = resolveSize.width;
                            }
                            button.setText(scannerActivity.getString(R.string.scanner_continue_new_price,
                                    price > 0
                                    ? new StringBuilder().append(UiHelper.formatCount(price)).append(" ")
                                    .append(scannerActivity.getString(resolveSize.height > 0 ? R.string.currency_gold
                                    : R.string.currency_silver)).toString()
                                    : scannerActivity.getString(R.string.scanner_live_price_free)));
                            // stopRequested is set as the continue button appears. The button's
                            // click is routed to ActionClickListener2 with code 14.
                            scannerActivity.stopRequested = true;
                            button.setVisibility(View.VISIBLE);
                            button.setOnClickListener(new ActionClickListener2(scannerActivity, button, 14));
                        }
                    }
                    return;
                }
        }
    }
}
