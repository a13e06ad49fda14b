/*
 * Keeps a builder, a ColorContrastHelper and a start/end pair, and applies spans over line ranges
 * through TextFormatter.applySpan: either a background band built from the pair, or bold text in
 * UiHelper.TEXT color.
 */
package app.ui;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public final class StyledRange {
    public final CharSequence text;
    public StyledRange(SpannableStringBuilder sb, ColorContrastHelper menuMarkers, int start, int end) {
        text = sb; host = menuMarkers; this.start = start; this.end = end;
    }

    public final Object host;
    public final int start;
    public final int end;

    public final void applyBackground(int lineStart, int lineEnd) {
        // fails fast when no palette is set
        ((ColorContrastHelper) host).getClass();
        // start and end become the band's inset and height, and lineEnd its minLine, so only lines
        // ending at or past lineEnd get the band.
        TextFormatter.applySpan((SpannableStringBuilder) text, new CodeBlockBackgroundSpan(start, end, lineEnd),
                lineStart, lineEnd);
    }

    public final void applyBold(int lineStart, int lineEnd) {
        TextFormatter.applySpan((SpannableStringBuilder) text, new StyleSpan(Typeface.BOLD), lineStart, lineEnd);
        ((ColorContrastHelper) host).getClass();
        TextFormatter.applySpan((SpannableStringBuilder) text, new ForegroundColorSpan(UiHelper.TEXT), lineStart, lineEnd);
    }

}
