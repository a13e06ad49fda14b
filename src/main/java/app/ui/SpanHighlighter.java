/*
 * Wraps a SpannableStringBuilder and applies spans to ranges of it through
 * TextFormatter.applySpan. The cast back to SpannableStringBuilder holds because the constructor
 * only accepts one.
 */
package app.ui;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public final class SpanHighlighter {
    public final CharSequence text;
    public final Object style;
    public final int spanStart;
    public final int spanEnd;

    public SpanHighlighter(SpannableStringBuilder sb, ColorContrastHelper style, int spanStart, int spanEnd) {
        this.text = sb;
        this.style = style;
        this.spanStart = spanStart;
        this.spanEnd = spanEnd;
    }

    public final void applyBackground(int start, int end) {
        SpannableStringBuilder sb = (SpannableStringBuilder)this.text;
        // The constructor's spanStart and spanEnd become the band's lineHeight and bandHeight, not
        // text offsets; the range end becomes the band's startOffset.
        BackgroundBandSpan band = new BackgroundBandSpan(this.spanStart, this.spanEnd, end);
        TextFormatter.applySpan(sb, band, start, end);
    }

    public final void applyHighlight(int start, int end) {
        SpannableStringBuilder sb = (SpannableStringBuilder)this.text;
        // Highlighting stacks two spans on the same range: bold style plus a fixed foreground
        // color.
        TextFormatter.applySpan(sb, new StyleSpan(Typeface.BOLD), start, end);
        TextFormatter.applySpan(sb, new ForegroundColorSpan(UiHelper.TEXT), start, end);
    }
}
