/*
 * Makes bold the start of each line of a result card, up to and including the line's first colon.
 * It does this only when detail is non-null and non-empty, and only when that colon comes after
 * the line start and within 40 characters of it.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

/** Marks the "key:" part of each detail line of a result card in bold. */
public final class SpanDecorator {
    public final Activity activity;

    public SpanDecorator(Activity activity) {
        this.activity = activity;
    }

    public final void decorate(SpannableStringBuilder text, String detail) {
        if (detail == null || detail.isEmpty()) return;
        String all = text.toString();
        int lineStart = 0;
        while (lineStart < all.length()) {
            int lineEnd = all.indexOf('\n', lineStart);
            if (lineEnd < 0) lineEnd = all.length();
            int colon = all.indexOf(':', lineStart);
            // For example, in "IMEI: 123" the colon is at offset 4, so "IMEI:" becomes bold. A
            // line that starts with a colon is left plain, and so is a line whose first colon is
            // more than 40 characters in or lies on a later line.
            if (colon > lineStart && colon < lineEnd && colon - lineStart <= 40) {
                text.setSpan(new StyleSpan(Typeface.BOLD), lineStart, colon + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            lineStart = lineEnd + 1;
        }
    }
}
