/*
 * Shows the add-email dialog, in which a StatusPanel supplies the message, the email field and the
 * status line, and an AlertDialog hosts the panel's container. Both buttons are created with no
 * listener; EmailDialogShowListener receives the dialog, field, panel, activity and completion task
 * once the dialog shows.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.alnoren.checker.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class EmailDialogs {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single background thread shared by all callers, so submitted tasks run one at a time in
     * submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void showAddEmailDialog(Activity context, String prefillEmail, StateRefreshTask onComplete) {
        StatusPanel dialogState = new StatusPanel(context, context.getString(R.string.email_add_message));
        EditText input = dialogState.createInputField(
                InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                120, context.getString(R.string.email_hint));

        // With a null prefill the field starts empty and shows the hint.
        if (prefillEmail != null) {
            input.setText(prefillEmail);
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.email_add_title)
                .setView(dialogState.container)
                .setPositiveButton(R.string.email_btn_send_code, null)
                .setNegativeButton(R.string.btn_cancel, null)
                .create();

        dialog.setOnShowListener(new EmailDialogShowListener(dialog, input, dialogState, context, onComplete, 0));
        dialog.show();
    }

}
