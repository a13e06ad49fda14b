/*
 * Click handler for email dialogs whose behaviour depends on mode: 0 submits a six-character code,
 * and 1 or any other value submits an email address. Each branch validates the field and reports
 * failure through StatusPanel.setMessage. On success it marks the button busy with
 * updateButtonState and hands a DispatchTask to EmailDialogs.executor. That task bundles the
 * request work with success and error handlers built from the same panel, button and activity.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alnoren.checker.R;

public final class SubmitClickListener implements View.OnClickListener {
    public final int mode;
    public final StatusPanel presenter;
    public final EditText emailField;
    public final Activity activity;
    public final Button submitButton;
    public final AlertDialog progressDialog;
    /**
     * Its type depends on mode: a Runnable for modes 0 and 1, a PendingRequest otherwise. A
     * mismatched type fails with a ClassCastException on click.
     */
    public final Object payload;

    public SubmitClickListener(EditText emailField, StatusPanel presenter, Activity activity, Button b, AlertDialog pd, Object data, int mode) {
        this.mode = mode;
        this.emailField = emailField;
        this.presenter = presenter;
        this.activity = activity;
        this.submitButton = b;
        this.progressDialog = pd;
        this.payload = data;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                Runnable callback = (Runnable) payload;
                String email = TextUtil.readText(emailField);
                // Only the length is checked here, so any six-character string passes.
                if (email.length() != 6) {
                    presenter.setMessage(activity.getString(R.string.email_code_invalid_length), false);
                    return;
                }
                presenter.updateButtonState(submitButton, true);
                Context appContext = activity.getApplicationContext();
                DispatchTask task = new DispatchTask(
                        new RenewalTask(activity, email, appContext),
                        activity,
                        new DialogResultHandler(presenter, submitButton, progressDialog, activity, callback, 0),
                        new PendingRequest(new NetworkErrorTask(presenter, submitButton, activity, 1)),
                        1
                );
                EmailDialogs.executor.execute(task);
                break;
            }
            case 1: {
                Runnable callback = (Runnable) payload;
                String email = TextUtil.readText(emailField);
                // matches() requires the whole string to be an address, not just part of it.
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    presenter.updateButtonState(submitButton, true);
                    EmailReminderHandler dispatcher = new EmailReminderHandler(activity, email, 1);
                    PasswordResetHandler task = new PasswordResetHandler(presenter, submitButton, progressDialog, activity, email, callback, 0);
                    DispatchTask request = new DispatchTask(dispatcher, activity, task, new PendingRequest(new NetworkErrorTask(presenter, submitButton, activity, 2)), 1);
                    EmailDialogs.executor.execute(request);
                } else presenter.setMessage(activity.getString(R.string.email_invalid), false);
                break;
            }
            default: {
                // Here the payload is a PendingRequest, passed to PasswordResetHandler with 1
                // where mode 1 passes a Runnable with 0.
                PendingRequest callback = (PendingRequest) payload;
                String email = TextUtil.readText(emailField);
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    presenter.updateButtonState(submitButton, true);
                    PendingRequest request = new PendingRequest(email);
                    PasswordResetHandler task = new PasswordResetHandler(presenter, submitButton, progressDialog, activity, email, callback, 1);
                    // Errors in this branch go to a ButtonActionListener instead of a
                    // NetworkErrorTask as in modes 0 and 1.
                    ButtonActionListener error = new ButtonActionListener(presenter, submitButton, 1);
                    DispatchTask requestTask = new DispatchTask(request, activity, task, error, 1);
                    EmailDialogs.executor.execute(requestTask);
                } else presenter.setMessage(activity.getString(R.string.email_invalid), false);
                break;
            }
        }
    }
}
