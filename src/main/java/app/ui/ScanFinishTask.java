/*
 * Closes out one live scan. It reads outcome flags from one-element arrays, decides whether the
 * number may be scanned again, adds a summary entry to the scanner activity, and updates its
 * counter and state. Only slot 0 of each array is read, and only when run executes, so the values
 * written before then are the ones that count.
 */
package app.ui;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.scanner.ScannerActivity;

public final class ScanFinishTask implements Runnable {
    public final ScannerActivity activity;
    public final boolean[] blockedFlags;
    public final boolean[] doneFlags;
    public final boolean[] pendingFlags;
    public final boolean[] existingFlags;
    public final ErrorKind[] statuses;
    public final boolean[] skipFlags;
    public final String scanId;
    public final String[] errorMessages;
    public final boolean[] retryFlags;

    public ScanFinishTask(ScannerActivity scannerActivity, boolean[] blockedFlags, boolean[] doneFlags, boolean[] pendingFlags, boolean[] existingFlags, ErrorKind[] statuses, boolean[] skipFlags, String scanId, String[] errorMessages, boolean[] retryFlags) {
        this.activity = scannerActivity;
        this.blockedFlags = blockedFlags;
        this.doneFlags = doneFlags;
        this.pendingFlags = pendingFlags;
        this.existingFlags = existingFlags;
        this.statuses = statuses;
        this.skipFlags = skipFlags;
        this.scanId = scanId;
        this.errorMessages = errorMessages;
        this.retryFlags = retryFlags;
    }

    @Override
    public final void run() {
        boolean canRescan;

        ScannerActivity activity = this.activity;
        // A number may be scanned again unless its result was stored or it was not found.
        canRescan = this.blockedFlags[0] || this.doneFlags[0] ||
            (!this.pendingFlags[0] && !this.existingFlags[0] && this.statuses[0] != ErrorKind.NOT_FOUND);

        // Removing the id from seenNumbers lets the same number be accepted again; when skipFlags
        // is set, the set is left alone. Example: with no flag set and status NOT_FOUND, canRescan
        // is false, so the id stays.
        if (!this.skipFlags[0] && canRescan) {
            activity.seenNumbers.remove(this.scanId);
        }
        if (!this.skipFlags[0]) {
            String errorMessage = this.errorMessages[0];
            // A missing message falls back to the generic check-failed text.
            if (errorMessage == null) {
                errorMessage = activity.getString(R.string.scanner_check_failed);
            }
            StringBuilder sb = new StringBuilder();
            sb.append(this.scanId).append("\n");
            // The entry is the id on its own line, followed by one of three things: a not-checked
            // note when blocked; the message plus a history note when rescanning is not allowed;
            // or the message plus a rescan hint unless a retry follows.
            if (this.blockedFlags[0]) {
                sb.append(activity.getString(R.string.scanner_live_not_checked));
            } else if (!canRescan) {
                sb.append(errorMessage).append("\n").append(activity.getString(R.string.scanner_live_result_in_history));
            } else {
                sb.append(errorMessage);
                if (!this.retryFlags[0]) {
                    sb.append("\n").append(activity.getString(R.string.scanner_live_rescan));
                }
            }
            activity.addScannedEntry(this.scanId, sb.toString(), true);
        }

        // The count is read after the removal above, so a number freed for rescanning is no longer
        // counted.
        activity.countView.setText(
            activity.getString(R.string.scanner_scanned_count_template,
                UiHelper.formatCount(activity.seenNumbers.size()))
        );

        activity.liveRunning = false;
        activity.lastDecodeTime = System.currentTimeMillis();
        // On retry, the activity is told to stop and a ScannerTextTask is posted to the main
        // handler to run 1.5 seconds later.
        if (this.retryFlags[0]) {
            activity.stopRequested = true;
            activity.mainHandler.postDelayed(new ScannerTextTask(activity, 1), 1500L);
        }
    }
}
