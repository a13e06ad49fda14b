/*
 * Runs one check for a scanned barcode on a worker thread, then posts the finishing step to the
 * scanner's main handler. The same flag, label and error-kind arrays are handed by reference both
 * to a new ScanResultCallback, which serves as the check's result handler, and to a
 * ScanFinishTask. Because startCheck is called before the post, the finish task is queued only
 * after startCheck returns.
 */
package app.ui;

import android.content.Context;

import com.alnoren.checker.feature.scanner.ScannerActivity;

public final class ScanTask implements Runnable {
    public final ScannerActivity activity;
    public final CheckController decoder;
    public final Context appContext;
    public final CheckRequest callback;
    public final boolean[] seenFlags;
    public final boolean[] validFlags;
    public final boolean[] checkedFlags;
    public final String barcode;
    public final boolean[] foundFlags;
    public final boolean[] doneFlags;
    public final String[] labels;
    public final ErrorKind[] details;
    public final boolean[] failedFlags;

    public ScanTask(ScannerActivity activity, CheckController decoder, Context appContext,
             CheckRequest callback, boolean[] seenFlags, boolean[] validFlags,
             boolean[] checkedFlags, String barcode, boolean[] foundFlags,
             boolean[] doneFlags, String[] labels, ErrorKind[] details,
             boolean[] failedFlags) {
        this.activity = activity;
        this.decoder = decoder;
        this.appContext = appContext;
        this.callback = callback;
        this.seenFlags = seenFlags;
        this.validFlags = validFlags;
        this.checkedFlags = checkedFlags;
        this.barcode = barcode;
        this.foundFlags = foundFlags;
        this.doneFlags = doneFlags;
        this.labels = labels;
        this.details = details;
        this.failedFlags = failedFlags;
    }

    @Override
    public final void run() {
        ScanResultCallback handler = new ScanResultCallback(activity, seenFlags, validFlags, checkedFlags,
                appContext, barcode, foundFlags,
                doneFlags, labels, details, failedFlags);
        // The new callback is passed as the result handler for this check.
        decoder.startCheck(appContext, callback, handler);
        // The finish task receives the same array objects as the callback, so anything written
        // into them before it runs is visible to it.
        activity.mainHandler.post(new ScanFinishTask(activity, seenFlags, failedFlags, validFlags,
                checkedFlags, details, foundFlags, barcode, labels, doneFlags));
    }
}
