/*
 * Adjusts line metrics: ordinary lines get extraSpacing added below their descent and bottom,
 * while a line that ReceiptTextParser.isStandaloneSeparator accepts collapses to zero height.
 */
package app.ui;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public final class LineHeightAdjustSpan implements LineHeightSpan {
    public final int extraSpacing;
    public final boolean collapsible;
    public final String key;

    public LineHeightAdjustSpan(int extraSpacing, String key, boolean collapsible) {
        this.extraSpacing = extraSpacing;
        this.collapsible = collapsible;
        this.key = key;
    }

    @Override
    public final void chooseHeight(CharSequence text, int start, int end, int top, int bottom, Paint.FontMetricsInt fm) {
        if (!ReceiptTextParser.isStandaloneSeparator(text, start, collapsible, key)) {
            fm.descent += extraSpacing;
            fm.bottom += extraSpacing;
        } else {
            // With ascent -20, top, descent and bottom all become -20, so the line spans no
            // height.
            int ascent = fm.ascent;
            fm.descent = ascent;
            fm.top = ascent;
            fm.bottom = ascent;
        }
    }
}
