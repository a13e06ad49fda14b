/*
 * Click listener with two modes chosen by which constructor built it. With a host activity it
 * validates the password reset dialog and queues the request. Otherwise it acts on the results
 * activity, either copying a category report to the clipboard or closing the screen. The reset
 * fields and the activity reference are never both set, so one instance serves one mode only.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.dynamicservice.ClassificationResultsActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Action is fixed at construction: 0 copies a report to the clipboard, any other value closes the
 * activity. The 10-argument form submits the password reset dialog (code, new, confirm).
 */
public final class ClickHandler implements View.OnClickListener {
    public final int action;

    public final ClassificationResultsActivity activity;

    /**
     * Set only by the 10-argument constructor; the 2-argument one leaves them null, and a null
     * host selects the results-activity path.
     */
    public EditText codeField, newField, confirmField;
    public StatusPanel presenter;
    public Activity host;
    public Button button;
    public String email;
    public AlertDialog dialog;
    public PendingRequest loginRef;

    public ClickHandler(EditText codeField, EditText newField, EditText confirmField, StatusPanel presenter, Activity host,
                        Button button, String email, AlertDialog dialog, PendingRequest loginRef, int id) {
        this.action = id;
        this.activity = null;
        this.codeField = codeField;
        this.newField = newField;
        this.confirmField = confirmField;
        this.presenter = presenter;
        this.host = host;
        this.button = button;
        this.email = email;
        this.dialog = dialog;
        this.loginRef = loginRef;
    }

    public ClickHandler(ClassificationResultsActivity activity, int id) {
        this.action = id;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int id = action;
        ClassificationResultsActivity activity = this.activity;
        // Must come before the switch, because the reset constructor leaves activity null and
        // every switch branch dereferences it.
        if (host != null) {
            submitReset();
            return;
        }

        switch (id) {

            case 0: {

                // A null row list is treated as empty, so the report is still built, just with
                // zero rows.
                ArrayList filtered = activity.filteredRows != null
                        ? activity.filteredRows
                        : new ArrayList();

                ViewFactory formatter = new ViewFactory(activity);

                String report;
                // Without a category filter the whole report is built and merged with reportText
                // by joinNonEmpty; with one, a single section carries the filter, the row count
                // and the joined rows, merged by joinSections.
                if (activity.categoryFilter == null) {
                    report = ReportBuilder.buildReport(filtered, formatter);
                } else {
                    report = ReportBuilder.buildSection(
                            activity.categoryFilter,
                            filtered.size(),
                            ShareText.joinSections(filtered),
                            formatter
                    );
                }

                String clipboardValue = (activity.categoryFilter == null
                        ? ReportBuilder.joinNonEmpty(report, activity.reportText)
                        : ReportBuilder.joinSections(report, activity.reportText));

                byte[] encoded = {125, 64, -19, -98, 100, 95, 83, -10, 91, 127, -36};

                // decryption key
                byte[] encodedKey = {0, 0, 0, 0, 0, 0, 0, 0};

                // Decoded on each click; the result is passed to copyToClipboard together with the
                // report text.
                String decoded = StringDecryptor.fog.decrypt(encoded, encodedKey);

                boolean copied = UiHelper.copyToClipboard(
                        activity,
                        decoded,
                        clipboardValue
                );

                // The toast appears only when copyToClipboard reports success; a failed copy stays
                // silent.
                if (copied) {
                    Toast.makeText(
                            activity,
                            activity.getString(R.string.dyn_toast_category_report_copied),
                            Toast.LENGTH_SHORT
                    ).show();
                }

                return;
            }

            default: {
                String key = ClassificationResultsActivity.EXTRA_SNAPSHOT_ID;
                // Any action other than 0 closes the results screen.
                activity.finish();
                return;
            }
        }
    }

    // Checks the reset form, then sends email + code + new password; the answer goes to ForgotResultCallback.
    public final void submitReset() {
        // The code is trimmed but the password is not, so " 123456 " passes the length check while
        // spaces in a password are kept and must match the confirm field.
        String code = codeField.getText().toString().trim();
        String password = newField.getText().toString();
        if (code.length() != 6) {
            presenter.setMessage(host.getString(R.string.email_code_invalid_length), false);
            return;
        }
        // An empty password, or one that differs from the confirm field, stops here with a
        // message; the button state changes only once both checks pass.
        if (password.isEmpty() || !password.equals(confirmField.getText().toString())) {
            presenter.setMessage(host.getString(R.string.forgot_password_mismatch), false);
            return;
        }
        presenter.updateButtonState(button, true);
        String address = email;
        // Built as a deferred JsonSource, so ApiClient.sendRequest runs only when the task
        // executes, using the email, code and password captured at click time.
        JsonSource request = () -> ApiClient.sendRequest(19, new JSONObject()
                .put(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), address)
                .put(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), code)
                .put(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), password));
        // Runs off the click thread; ForgotResultCallback receives the same address and password
        // so it can act on the answer, and ButtonActionListener gets the presenter and button.
        EmailDialogs.executor.execute(new DispatchTask(request, host,
                new ForgotResultCallback(presenter, button, dialog, host, loginRef, address, password),
                new ButtonActionListener(presenter, button, 1), 1));
    }
}
