/*
 * Receives events from a check run and turns them into scanner UI updates and shared state.
 * Outcome callbacks write slot 0 of one-element arrays supplied by the creator, which can read the
 * results after the run. Result lists are rendered as styled text and posted to the activity's
 * main handler as FoundImeisTask instances. onResult reads failureFlags, so its effect depends on
 * whether openPage reported a failure before it.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.scanner.ScannerActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class ScanResultCallback implements EventSink {
    public final ScannerActivity activity;
    public final boolean[] successFlags;
    public final boolean[] failureFlags;
    public final boolean[] finishedFlags;
    public final Context context;
    public final String currentId;
    public final boolean[] duplicateFlags;
    public final boolean[] expiredFlags;
    public final String[] resultMessages;
    public final ErrorKind[] statuses;
    public final boolean[] rateLimitFlags;

    public ScanResultCallback(ScannerActivity scannerActivity, boolean[] successFlags, boolean[] failureFlags, boolean[] finishedFlags, Context context, String currentId, boolean[] duplicateFlags, boolean[] expiredFlags, String[] resultMessages, ErrorKind[] statuses, boolean[] rateLimitFlags) {
        this.activity = scannerActivity;
        this.successFlags = successFlags;
        this.failureFlags = failureFlags;
        this.finishedFlags = finishedFlags;
        this.context = context;
        this.currentId = currentId;
        this.duplicateFlags = duplicateFlags;
        this.expiredFlags = expiredFlags;
        this.resultMessages = resultMessages;
        this.statuses = statuses;
        this.rateLimitFlags = rateLimitFlags;
    }

    @Override // app.ui.EventSink
    public final void addItems(ArrayList arrayList, SettingsData settingsData, ReportBuilder reportBuilder) {
        // Items whose safeText number is empty are skipped.
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            CheckResult result = (CheckResult) it.next();
            String number = UiHelper.safeText(result.number);
            if (!number.isEmpty()) {
                String compared = UiHelper.safeText(result.number);
                // A number equal to currentId is the one being scanned now and sets
                // duplicateFlags; any other number gets a second line noting it is a previous
                // result.
                boolean isCurrent = (compared.isEmpty() || !compared.equals(this.currentId)) ? false : true;
                if (isCurrent) {
                    this.duplicateFlags[0] = true;
                }
                String label = isCurrent ? number : number + "\n" + this.activity.getString(R.string.scanner_live_previous);
                ScannerActivity scannerActivity = this.activity;
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                if (!result.success) {
                    String msg = result.errorMessage;
                    // A blank error message is replaced by the generic check-failed text;
                    // otherwise the message is trimmed.
                    if (msg == null || msg.trim().isEmpty()) {
                        msg = scannerActivity.getString(R.string.scanner_check_failed);
                    } else {
                        msg = result.errorMessage.trim();
                    }
                    spannableStringBuilder.append((CharSequence) label).append('\n').append((CharSequence) msg);
                } else {
                    String lbl = result.color;
                    // Only the exact lower-case values "green" and "red" select a color; anything
                    // else, including null, uses the default.
                    int color =
                        "green".equals(lbl) ? UiHelper.colorGreen :
                            "red".equals(lbl) ? UiHelper.colorRed :
                                UiHelper.colorDefault;
                    // Each span runs from the length recorded before an append to the length after
                    // it, and SPAN_EXCLUSIVE_EXCLUSIVE stops text appended later from picking up
                    // the bold or the color.
                    int pos = spannableStringBuilder.length();
                    spannableStringBuilder.append((CharSequence) label);
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), pos, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    String statusText = result.statusText;
                    // The status line is added only when its text is non-empty, and it gets both
                    // the chosen color and bold.
                    if (statusText != null && !statusText.isEmpty()) {
                        spannableStringBuilder.append((CharSequence) "\n");
                        int pos2 = spannableStringBuilder.length();
                        spannableStringBuilder.append((CharSequence) result.statusText);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), pos2, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), pos2, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Details formatted by ResultFormatter.formatSection follow on a new line
                    // unless the formatted text is empty.
                    String res = ResultFormatter.formatSection(result.details);
                    if (!res.isEmpty()) {
                        spannableStringBuilder.append((CharSequence) "\n").append((CharSequence) res);
                    }
                }
                // One task is posted per item, carrying the number, the built text and the
                // isCurrent flag to the main thread.
                this.activity.mainHandler.post(new FoundImeisTask(this, number, spannableStringBuilder, isCurrent, 2));
            }
        }
    }

    @Override // app.ui.EventSink
    public final void clear() {
        // An expired session is recorded as a flag plus the session-expired text in
        // resultMessages, replacing any earlier message.
        this.expiredFlags[0] = true;
        String msg = this.activity.getString(R.string.scanner_session_expired);
        this.resultMessages[0] = msg;
    }

    @Override // app.ui.EventSink
    public final void refresh() {
    }

    @Override // app.ui.EventSink
    public final void showError(int i, ErrorInfo errorInfo, String str) {
    }

    @Override // app.ui.EventSink
    public final void onComplete() {
        this.finishedFlags[0] = true;
    }

    @Override // app.ui.EventSink
    public final void showLoading() {
        // The loading work is handed to the main handler as an ActionTask rather than done on the
        // calling thread.
        this.activity.mainHandler.post(new ActionTask(this, this.context, 19));
    }

    @Override // app.ui.EventSink
    public final boolean isCancelled() {
        // The run counts as cancelled once the activity is finishing.
        return this.activity.isFinishing();
    }

    @Override // app.ui.EventSink
    public final void setSelected(SettingsData settingsData, boolean z) {
    }

    @Override // app.ui.EventSink
    public final void showMessage(String str) {
        // Any message counts as success; its text is ignored.
        this.successFlags[0] = true;
    }

    @Override // app.ui.EventSink
    public final void openPage(int i, String str, boolean z) {
        // The flag z chooses whether successFlags or failureFlags is set; neither flag is ever
        // cleared, so both can end up true after several calls.
        if (z) {
            this.successFlags[0] = true;
        }
        if (!z) {
            this.failureFlags[0] = true;
        }
    }

    @Override // app.ui.EventSink
    public final void onResult(ErrorKind errorKind, String error, String orderId) {
        this.statuses[0] = errorKind;
        // rateLimitFlags is set only when an orderId arrives and no failure was recorded before
        // this call.
        if (orderId != null && !this.failureFlags[0]) {
            this.rateLimitFlags[0] = true;
        }
        // RATE_LIMITED always shows its own text and ignores error; other kinds use error
        // untrimmed, or the generic text when error is blank.
        String msg = errorKind == ErrorKind.RATE_LIMITED
            ? this.activity.getString(R.string.dyn_error_rate_limited)
            : (error == null || error.trim().isEmpty())
            ? this.activity.getString(R.string.scanner_check_failed)
            : error;
        this.resultMessages[0] = msg;
    }
}
