/*
 * Runs on ScannerActivity's UI thread and carries out one of two actions chosen by an integer
 * given at construction. A value of 0 copies the activity's hint text into its hint view. Any
 * other value ends the scan by returning RESULT_CANCELED with the SCAN_SESSION_EXPIRED extra set,
 * then calling UiHelper.notifyScanned.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alnoren.checker.feature.scanner.ScannerActivity;

public final class ScannerTextTask implements Runnable {

    public final int NO_RESULT;

    public final ScannerActivity activity;

    public ScannerTextTask(ScannerActivity activity, int priority) {
        this.NO_RESULT = priority;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only 0 is special; every other value takes the default branch.
        switch (NO_RESULT) {
            case 0:
                TextView hintView = activity.hintView;
                if (hintView != null) hintView.setText(
                        activity.hintText);
                break;

            default:
                // Skips the whole branch if the activity is already finishing, so setResult,
                // finish and the notification happen at most once per finish.
                if (!activity.isFinishing()) {
                    Intent intent = new Intent();
                    intent.putExtra(
                            "SCAN_SESSION_EXPIRED", true
                    );
                    activity.setResult(Activity.RESULT_CANCELED, intent);
                    activity.finish();
                    UiHelper.notifyScanned(activity);
                }
        }
    }
}
