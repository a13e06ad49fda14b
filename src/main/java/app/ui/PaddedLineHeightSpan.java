/*
 * A line-height span that adds extraHeight pixels below every line except one that
 * ReceiptTextParser reports as a standalone separator; that line is collapsed instead.
 */
package app.ui;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public final class PaddedLineHeightSpan implements LineHeightSpan {
    public final int extraHeight;
    public final boolean ignoreNewlines;
    public final String pattern;

    public PaddedLineHeightSpan(int extraHeight, String pattern, boolean ignoreNewlines) {
        this.extraHeight = extraHeight;
        this.ignoreNewlines = ignoreNewlines;
        this.pattern = pattern;
    }

    @Override
    public final void chooseHeight(CharSequence text, int start, int end, int spanStartVertical, int lineHeight, Paint.FontMetricsInt fontMetrics) {
        boolean separator = ReceiptTextParser.isStandaloneSeparator(text, start, this.ignoreNewlines, this.pattern);
        if (!separator) {
            // Ascent is untouched, so the gap falls below the text: descent 5 with extraHeight 8
            // becomes 13, and bottom grows by the same amount.
            fontMetrics.descent = fontMetrics.descent + this.extraHeight;
            fontMetrics.bottom += this.extraHeight;
        } else {
            // Pinning descent, top and bottom to the ascent leaves zero height: with ascent -20
            // and descent 5, all become -20.
            fontMetrics.descent = fontMetrics.ascent;
            fontMetrics.top = fontMetrics.ascent;
            fontMetrics.bottom = fontMetrics.ascent;
        }
    }
}
