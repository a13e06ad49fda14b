/*
 * Uses its untyped fields differently per type and casts them on each run, so the constructor
 * arguments must match the chosen type. Type 0 delivers a finished request on behalf of an
 * activity, choosing between the result listener, a login redirect and an error-code listener. The
 * other type calls UiUtils.fetchRecord for the panel's service. It then posts a ResultUpdateTask
 * with the response and flags to the panel's handler, so the panel update runs on that handler's
 * thread.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;

import com.alnoren.checker.feature.login.LoginActivity;

import java.io.IOException;
import java.util.Map;

/**
 * Runnable with two uses. Type 0 delivers a request result (or its error) to the listeners
 * of a still-running activity. Any other type runs a check in the background and posts the
 * outcome to the panel's handler (ResultUpdateTask, as LoadTask does).
 */
public final class ResultRunnable implements Runnable {

    public final int type;
    public final Object target;
    public final Object data;
    public final Object extra;
    public final Object detail;
    public final Object note;
    public final int retries;

        public ResultRunnable(Object target, Object data, Object extra, Object detail, Object note, int retries, int type) {
        this.type = type;
        this.target = target;
        this.data = data;
        this.extra = extra;
        this.detail = detail;
        this.note = note;
        this.retries = retries;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                Activity activity = (Activity) target;
                RemoteConfig config = (RemoteConfig) data;
                ResultListener listener = (ResultListener) extra;
                Exception error = (Exception) detail;
                ErrorCodeListener errorHandler = (ErrorCodeListener) note;

                // A finishing or destroyed activity drops the result entirely, and no listener is
                // called.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (config != null) {
                        listener.onResult(config);
                    } else {
                        // A CancelledException outside the login screen redirects to login and
                        // skips the error listener. On LoginActivity, or on an activity that is
                        // not a BaseActivity, it becomes CANCELLED instead.
                        if (error instanceof CancelledException && activity instanceof BaseActivity
                                && !(activity instanceof LoginActivity)) {
                            ((BaseActivity) activity).redirectToLogin();
                        } else {
                            // Cases are checked in order and the first match wins. For example, an
                            // exception that is neither a cancellation, a crypto error nor an
                            // IOException gives NETWORK with retries 1 but UNKNOWN with retries 0.
                            // An IOException gives UNKNOWN whatever the retries, and a null error
                            // also stays UNKNOWN.
                            ClickEvent errorCode = ClickEvent.UNKNOWN;
                            if (error instanceof CancelledException) {
                                errorCode = ClickEvent.CANCELLED;
                            } else if (error instanceof CryptoException) {
                                errorCode = ClickEvent.CRYPTO;
                            } else if (error != null && !(error instanceof IOException)
                                    && retries > 0) {
                                errorCode = ClickEvent.NETWORK;
                            }

                            errorHandler.onErrorCode(errorCode);
                        }
                    }
                }

                break;
            default:
                CheckResultController panel = (CheckResultController) target;
                Context context = (Context) data;
                Map map = (Map) extra;
                Size size = (Size) detail;
                String text = (String) note;
                boolean serviceError = false;
                boolean cancelled;
                boolean failed;
                CheckResponse checkResult;
                try {
                    ServiceConfig spec = panel.item;
                    checkResult = UiUtils.fetchRecord(context, spec.serviceId, map, text);
                    // A successful fetch clears both flags.
                    cancelled = false;
                    failed = false;
                } catch (AuthException e) {
                    // An AuthException is caught first and marks the check as cancelled.
                    cancelled = true;
                    failed = false;
                    checkResult = null;
                } catch (Exception e) {
                    // A ServiceException is reported apart from any other failure
                    serviceError = e instanceof ServiceException;
                    // A ServiceException leaves failed and cancelled both false with a null
                    // response; any other exception sets failed.
                    failed = !serviceError;
                    cancelled = false;
                    checkResult = null;
                }
                // retries is passed through unchanged, and the panel's handler runs the task.
                ResultUpdateTask task = new ResultUpdateTask(panel, map, text, retries, checkResult, cancelled, failed);
                panel.handler.post(task);
                break;
        }
    }
}
