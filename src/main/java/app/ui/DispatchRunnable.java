/*
 * Runs one of several screen continuations, chosen by kind. target and payload are cast to the
 * types that kind expects, and flag means something different in each. Kind 0 applies a progress
 * result to a BatchController. Kinds 1 and 2 deliver a history page or a load error to a
 * HistoryFragment. Kind 3 performs a login request, and any other kind handles its outcome on the
 * LoginActivity. Kind 3 posts a new instance with kind 4 through the activity's mainHandler2, so a
 * request and its handling run as two separate steps.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;
import com.alnoren.checker.feature.login.LoginActivity;

import java.util.ArrayList;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final boolean flag;

    /**
     * Argument order differs from field order: kind comes last.
     */
    public DispatchRunnable(Object target, Object payload, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (this.kind) {
            // Applies a progress update. r.index becomes checkedCount and r.kind becomes
            // totalCount; the timer is started from the result's start date, or stopped when flag
            // marks completion. The status text, progress bar and notification are then refreshed.
            case 0: {
                ActionHandler sh = (ActionHandler) this.target;
                ParseResult r = (ParseResult) this.payload;
                if (!((ImeiCheckFragment) ((BatchController) sh.target).gate).isAttached()) return;
                BatchController o = (BatchController) sh.target;
                o.checkedCount = r.index;
                o.totalCount = r.kind;
                ElapsedTimer t = o.timer;
                // A timer that has not started picks up the start date only if it lies between now
                // and seven days back (7 × 86,400,000 ms). For example, a date eight days old, or
                // one in the future with negative elapsed time, leaves the timer stopped.
                if (t.startTime <= 0L && !this.flag) {
                    long st = ElapsedTimer.parseDate(r.label);
                    if (st > 0L) {
                        long elapsed = System.currentTimeMillis() - st;
                        if (elapsed >= 0L && elapsed <= 7L * 86_400_000L) {
                            t.start(st);
                        }
                    }
                }
                if (this.flag) {
                    long st = ElapsedTimer.parseDate(r.label);
                    long et = ElapsedTimer.parseDate(r.extra);
                    // The final duration is end minus start; a missing date or an end before the
                    // start gives -1.
                    t.stop((st > 0L && et > 0L && et >= st) ? et - st : -1L);
                }
                String text;
                BatchController controller = (BatchController) sh.target;
                int index = r.index;
                int count = r.kind;
                if (this.flag) {
                    text = controller.formatString(R.string.dyn_status_completed_template,
                            index, count, r.count, r.size);
                } else {
                    String s = controller.batch.summary;
                    // Batch ids longer than 15 characters are cut to their first 14 and given a
                    // suffix; for example, a 20-character id shows 14 characters plus the suffix.
                    String label = s.length() > 15
                            ? s.substring(0, 14)
                            + StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{})
                            : s;
                    text = controller.formatString(R.string.dyn_status_in_progress_template,
                            index, count, label);
                }
                ResultViews ui = controller.ui;
                ui.setStatusText(text);
                ProgressBar bar = ui.progressBar;
                if (bar != null) {
                    bar.setIndeterminate(false);
                    // The bar max is at least 1 so a zero count still gives a valid bar, and
                    // progress is capped at count; for example, index 12 of count 10 shows a full
                    // bar.
                    bar.setMax(Math.max(1, count));
                    bar.setProgress(Math.min(index, count));
                }
                Context appCtx = controller.activity != null
                        ? controller.activity.getApplicationContext() : null;
                Notifier.showNotification(appCtx, index, count);
                BatchController owner = (BatchController) sh.target;
                // User info is refreshed only when the host is a MainActivity that is not
                // finishing.
                if (owner.activity instanceof MainActivity
                        && !owner.activity.isFinishing()) {
                    ((MainActivity) owner.activity).refreshUserInfo();
                }
                break;
            }
            // Delivers a history page to a fragment that is still added. If reloadQueued is set,
            // the page is discarded and loadHistory runs again with an empty keyword. Otherwise
            // the page's cursor is kept in searchKeyword for the next request.
            case 1: {
                HistoryFragment fragment = (HistoryFragment) this.target;
                SearchResult result = (SearchResult) this.payload;
                if (fragment.isAdded()) {
                    fragment.loadStarted = false;
                    if (fragment.reloadQueued) {
                        fragment.reloadQueued = false;
                        fragment.searchKeyword = "";
                        fragment.loadHistory();
                    } else {
                        fragment.searchKeyword = result.cursor;
                        ArrayList items = result.items;
                        ArrayList current;
                        // A follow-up page is appended, a first page replaces the list
                        if (!this.flag && (current = (ArrayList) fragment.historyItems) != null) {
                            current.addAll(items);
                        } else {
                            fragment.historyItems = items;
                            // Replacing the list also returns to page 0.
                            fragment.currentPage = 0;
                        }
                        // When pendingReload was set and a follow-up page brought items, the view
                        // moves one page on; for example, currentPage 2 becomes 3. pendingReload
                        // is cleared either way.
                        if (fragment.pendingReload && !this.flag && !items.isEmpty()) {
                            fragment.currentPage++;
                        }
                        fragment.pendingReload = false;
                        fragment.renderPage();
                    }
                }
                break;
            }
            // Handles a failed history load. A LicenseException goes to the auth-error handler.
            // Other errors either restart a queued reload or show the trimmed error message,
            // falling back to a fixed text when the message is null or blank.
            case 2: {
                HistoryFragment fragment = (HistoryFragment) this.target;
                Exception error = (Exception) this.payload;
                if (fragment.isAdded()) {
                    fragment.loadStarted = false;
                    fragment.pendingReload = false;
                    Activity activity = fragment.getActivity();
                    if (!(error instanceof LicenseException)) {
                        if (fragment.reloadQueued) {
                            fragment.reloadQueued = false;
                            fragment.searchKeyword = "";
                            fragment.loadHistory();
                        } else {
                            String message;
                            if (error != null && error.getMessage() != null
                                    && !error.getMessage().trim().isEmpty()) {
                                message = error.getMessage().trim();
                            } else {
                                message = fragment.getString(R.string.history_error_fetch_from_server);
                            }
                            // With flag set and a loading panel present, the error appears inside
                            // the panel with a retry button and the empty view is hidden. The
                            // break then skips the toast; in all other cases the message is shown
                            // as a short toast.
                            if (this.flag) {
                                StatusPanel stateView = fragment.loadingPanel;
                                if (stateView != null) {
                                    String detail = fragment.getString(R.string.state_load_failed_detail, message);
                                    String retryText = fragment.getString(R.string.state_retry);
                                    RefreshRunnable retry = new RefreshRunnable(fragment, 1);
                                    ViewGroup group = stateView.createContainer();
                                    group.addView(stateView.createLabel(detail, UiHelper.mutedTextColor));
                                    Button button = UiHelper.createButton(stateView.context, retryText, 13.0F);
                                    button.setTextColor(UiHelper.accentColor);
                                    button.setOnClickListener(new RenewClickListener(retry, 6));
                                    group.addView(button);
                                    LoadState state = LoadState.ERROR;
                                    // The old state view is removed from the container first, so
                                    // the new error view does not sit beside it.
                                    View shown = stateView.currentView;
                                    if (shown != null) {
                                        ViewGroup oldParent = (ViewGroup) stateView.container;
                                        if (oldParent != null) {
                                            oldParent.removeView(shown);
                                        }
                                    }
                                    stateView.currentView = group;
                                    stateView.state = state;
                                    ViewGroup parent = (ViewGroup) stateView.container;
                                    if (parent != null) {
                                        parent.addView(group);
                                    }
                                    View content = fragment.emptyView;
                                    if (content != null) {
                                        content.setVisibility(View.GONE);
                                    }
                                    break;
                                }
                            }
                            Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        UiUtils.onAuthError(activity);
                    }
                }
                break;
            }
            // Runs the login request and posts its result as kind 4 with the same flag.
            // DecodeException and WrappedException each map to their own message task, and the
            // generic Exception clause covers whatever those two do not catch.
            case 3: {
                LoginActivity a = (LoginActivity) this.target;
                OrderData data = (OrderData) this.payload;
                try {
                    HistoryRecord record = UiUtils.requestLogin(a, data);
                    a.mainHandler2.post(
                            new DispatchRunnable(a, record, this.flag, 4));
                } catch (DecodeException c) {
                    a.mainHandler2.post(new LoginMessageTask(a, 2));
                } catch (WrappedException d) {
                    a.mainHandler2.post(new LoginMessageTask(a, 3));
                } catch (Exception ex) {
                    a.mainHandler2.post(new LoginMessageTask(a, 4));
                }
                break;
            }
            // Handles the login outcome: loading is switched off, then a failure message, an
            // update prompt or the normal continuation follows. failedAttempts grows by one on
            // each failure and resets to 0 on success.
            default: {
                LoginActivity a = (LoginActivity) this.target;
                HistoryRecord result = (HistoryRecord) this.payload;
                a.setLoading(false);
                if (!result.enabled) {
                    // With flag set, two saved preference entries are removed, credentialsSaved is
                    // cleared and the password field emptied.
                    if (this.flag) {
                        a.getSharedPreferences(PrefsStore.prefsName, Context.MODE_PRIVATE).edit()
                                .remove(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}))
                                .remove(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}))
                                .apply();
                        a.credentialsSaved = false;
                        a.passwordInput.setText("");
                    }
                    // The result's imei field carries the error text shown to the user. An empty
                    // one falls back to a default message, and text containing either of two
                    // markers is replaced by the device error message.
                    String imei = result.imei.isEmpty()
                            ? a.getString(R.string.error_unknown_default)
                            : result.imei;
                    a.failedAttempts++;
                    if (imei.contains(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{})) ||
                            imei.contains(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}))) {
                        imei = a.getString(R.string.error_device_other);
                    }
                    a.showError(imei);
                } else {
                    a.failedAttempts = 0;
                    // name selects the path: none continues normally, forced shows an update
                    // dialog that cannot be dismissed, and any other value offers an optional
                    // update with a later button.
                    if (!"none".equals(result.name)) {
                        if ("forced".equals(result.name)) {
                            PrefsStore.migrateSettings(a);
                            ColorContrastHelper.INSTANCE.cancelReminders(a);
                            String downloadUrl = result.code;
                            String updatePageUrl = result.owner;
                            String version = result.status;
                            // setCancelable(false) and setCanceledOnTouchOutside(false) keep the
                            // forced dialog open. The positive button gets a null listener here;
                            // its action is attached in the show listener, which receives
                            // updatePageUrl.
                            AlertDialog dialog = new AlertDialog.Builder(a)
                                    .setTitle(a.getString(R.string.dialog_forced_update_title))
                                    .setMessage(a.getString(R.string.dialog_update_message,
                                            downloadUrl, version))
                                    .setCancelable(false)
                                    .setPositiveButton(a.getString(R.string.btn_update_now), null)
                                    .create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setOnShowListener(new SendCodeShowListener(a, dialog, updatePageUrl));
                            dialog.show();
                        } else {
                            String downloadUrl = result.code;
                            String updatePageUrl = result.owner;
                            String version = result.status;
                            new AlertDialog.Builder(a)
                                    .setTitle(a.getString(R.string.dialog_optional_update_title))
                                    .setMessage(a.getString(R.string.dialog_update_message,
                                            downloadUrl, version))
                                    .setCancelable(false)
                                    .setPositiveButton(a.getString(R.string.btn_update_now),
                                            new ChoiceClickHandler(a,
                                                    updatePageUrl, 1))
                                    .setNegativeButton(a.getString(R.string.btn_update_later),
                                            new DialogClickHandler(a, 1))
                                    .show();
                        }
                    } else {
                        // On a normal login, the follow-up message task goes to the executor, and
                        // a separate thread runs the background task with the application context.
                        a.executor.execute(new LoginMessageTask(a, 5));
                        Context appCtx = a.getApplicationContext();

                        Thread t = new Thread(new BackgroundTask(appCtx, 1));
                        t.start();
                    }
                }
                break;
            }
        }
    }
}
