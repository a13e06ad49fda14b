/*
 * Styles receipt-like text in place with spans. format first runs dedupeLines to drop blank,
 * separator and repeated lines, then walks the result line by line. Separator lines get a fixed
 * colour, every line except the last gets a BackgroundBandSpan, banner lines get a fixed colour
 * and bold, and key/value lines get a bold coloured key, a coloured value and sometimes a
 * monospace value. Lines that carry a URLSpan or contain "http" keep only the band.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TextFormatter {

    public static final Pattern keyValuePattern = Pattern.compile("");

    public static final Pattern separatorPattern = Pattern.compile("");

    public static final Pattern flagPattern = Pattern.compile("");

    public static final Pattern monospaceTriggerPattern = Pattern.compile("");

    // Removes blank lines, separator lines and repeated lines; banner lines are always kept
    public static void dedupeLines(SpannableStringBuilder dst) {
        String all = dst.toString();
        ArrayList<int[]> toDelete = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        int start = 0, n = all.length();
        // Running to i == n treats the end of text as a final line break, so the last line is
        // checked too.
        for (int i = 0; i <= n; i++) {
            if (i == n || all.charAt(i) == '\n') {
                String line = all.substring(start, i).trim();
                boolean delete;
                if (line.isEmpty() || separatorPattern.matcher(line).matches()) {
                    delete = true;
                } else if (ReceiptTextParser.isDoubleEqualsBanner(line)) {
                    delete = false;
                } else {
                    String probe = line;
                    // Leading bullets and whitespace are stripped before the key is built, so
                    // lines differing only in such a prefix produce the same key.
                    while (!probe.isEmpty()
                            && (probe.charAt(0) == '\u25CF'
                            || probe.charAt(0) == '\u2022'
                            || Character.isWhitespace(probe.charAt(0))))
                        probe = probe.substring(1);
                    String key = probe.toLowerCase(Locale.ROOT)
                            .replaceAll("", " ")
                            .trim();
                    // add returns false for a key already seen, so the first copy stays and later
                    // copies go.
                    delete = !seen.add(key);
                }
                if (delete) {
                    // The range includes the trailing newline, clamped to n on the last line; an
                    // empty line (i == start) removes only its own newline.
                    if (i > start) {
                        toDelete.add(new int[]{start, Math.min(i + 1, n)});
                    } else {
                        toDelete.add(new int[]{start, Math.min(start + 1, n)});
                    }
                }
                start = i + 1;
            }
        }
        // Deleting from the back keeps the earlier recorded offsets valid, since each removal only
        // shifts text after it.
        Collections.reverse(toDelete);
        for (int[] g : toDelete)
            dst.delete(g[0], g[1]);

        // Trims whitespace left at the end after the deletions, such as a final newline.
        int len = dst.length();
        while (len > 0 && Character.isWhitespace(dst.charAt(len - 1)))
            len--;
        if (len < dst.length()) dst.delete(len, dst.length());
    }

    public static SpannableStringBuilder format(Context ctx, CharSequence raw, ColorContrastHelper theme) {
        SpannableStringBuilder dst;
        // A SpannableStringBuilder argument is edited in place and returned; other input is
        // copied, with null becoming empty text.
        if (raw instanceof SpannableStringBuilder) {
            dst = (SpannableStringBuilder) raw;
        } else {
            dst = new SpannableStringBuilder(raw == null ? "" : raw);
        }
        if (ctx == null) return dst;
        dedupeLines(dst);
        int bandPadPx = UiHelper.toPx(ctx, 8);
        // About 0.7 dp in pixels, at least 1; e.g. density 2.0 gives 1.4, rounded to 1, and
        // density 3.0 gives 2.1, rounded to 2.
        int metaSz = Math.round(ctx.getResources().getDisplayMetrics().density * 0.7f);
        if (metaSz < 1) metaSz = 1;
        // Offsets come from this snapshot taken after dedupeLines; adding spans does not change
        // the text, so the offsets stay valid.
        String text = dst.toString();
        int start = 0, n = text.length();
        while (start <= n) {
            int end = text.indexOf('\n', start);
            if (end < 0) end = n;
            if (end > start) {
                String line = text.substring(start, end);
                boolean lastLine = end >= n;
                // Zero-width spaces count as spaces, so a line made only of them is treated as
                // blank.
                String clean = line.replace('\u200b', ' ');
                if (!clean.trim().isEmpty()) {
                    if (separatorPattern.matcher(clean).matches()) {
                        applySpan(dst, new ForegroundColorSpan(0xFF20364D), start, end);
                    } else {

                        boolean hasLink = dst.getSpans(start, end, URLSpan.class).length > 0
                                || clean.contains("http");

                        // The last line gets no band.
                        if (!lastLine)
                            applySpan(dst, new BackgroundBandSpan(bandPadPx, metaSz, end), start, end);
                        if (!hasLink) {
                            if (ReceiptTextParser.isDoubleEqualsBanner(clean)) {
                                applySpan(dst, new ForegroundColorSpan(0xFF2DD4BF), start, end);
                                applySpan(dst, new StyleSpan(Typeface.BOLD), start, end);
                            } else {
                                Matcher km = keyValuePattern.matcher(clean);
                                if (km.find() && km.groupCount() >= 1) {
                                    // clean has the same length as the line, so adding start maps
                                    // the group end into dst.
                                    int keyEnd = start + km.end(1);

                                    applySpan(dst, new StyleSpan(Typeface.BOLD), start, keyEnd);

                                    // Colour the key only after any colour span that already covers its start
                                    int valueColorStart = start;
                                    ForegroundColorSpan[] existing = dst.getSpans(start, keyEnd, ForegroundColorSpan.class);
                                    for (ForegroundColorSpan es : existing) {
                                        int esStart = dst.getSpanStart(es);
                                        int esEnd = dst.getSpanEnd(es);
                                        // Only spans starting at or before the line and ending
                                        // inside the key move the start forward; e.g. a span over
                                        // 10..14 on a key spanning 10..20 makes the key colour
                                        // begin at 14.
                                        if (esStart <= start && esEnd > valueColorStart && esEnd < keyEnd)
                                            valueColorStart = esEnd;
                                    }

                                    applySpan(dst, new ForegroundColorSpan(UiHelper.TEXT), valueColorStart, keyEnd);

                                    int valueStart = start + km.end();
                                    if (valueStart < end) {
                                        String value = clean.substring(km.end()).trim();

                                        applySpan(dst, new ForegroundColorSpan(UiHelper.TEXT), valueStart, end);

                                        // Monospace is applied only when the trimmed value matches
                                        // both patterns.
                                        if (flagPattern.matcher(value).matches() && monospaceTriggerPattern.matcher(value).matches()) {
                                            applySpan(dst, new TypefaceSpan("monospace"), valueStart, end);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Stops after the last line even when the text does not end with a newline.
            if (end >= n) break;
            start = end + 1;
        }
        return dst;
    }

    public static void applySpan(SpannableStringBuilder dst, Object span, int start, int end) {
        dst.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
