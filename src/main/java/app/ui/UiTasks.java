/*
 * Static helpers for background fetches and an email-entry dialog. Fetch work goes to one shared
 * single-thread executor, so tasks run one at a time in submission order, while mainHandler is
 * bound to the main looper so anything posted through it runs on the main thread.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alnoren.checker.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class UiTasks {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void fetchAndRun(final Activity activity,
                                   final InfoFetcher fetcher,
                                   final ResultCallback callback,
                                   final Runnable action) {
        // Wraps the fetcher, callback and action in a BackgroundTask on the shared executor; the
        // call returns at once.
        executor.execute(new BackgroundTask(fetcher, activity, callback, action, 1));
    }

    /**
     * 添加邮箱对话框。
     */
    public static void showEmailDialog(final Activity activity, final String adminKey, final Task onOtpSent) {
        DialogViewHelper dvh = new DialogViewHelper(activity, activity.getString(R.string.email_add_message));
        final EditText emailInput = dvh.addInputField(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                120, activity.getString(R.string.email_hint));
        // Prefills the field only when a value is given; null leaves it empty with the hint
        // showing.
        if (adminKey != null) emailInput.setText(adminKey);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.email_add_title)
                .setView((LinearLayout) dvh.container)
                .setPositiveButton(R.string.email_btn_send_code, null)
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        dialog.setOnShowListener(new DialogShowListener(dialog, emailInput, dvh, activity, onOtpSent, 0));
        dialog.show();
    }
}
