/*
 * Runs TextFormatter.format on a builder holding blank, whitespace-only and repeated lines. It
 * then checks both the resulting text and that a bold StyleSpan starts at the first banner line.
 * Repeats of ordinary lines are removed, but both identical banner lines are kept.
 */
package com.alnoren.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ui.ColorContrastHelper;
import app.ui.TextFormatter;

/** Result texts as the result cards show them: blank and repeated lines go, "== banner ==" lines stay and are bold. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UiTextFormatTest {

    @Test
    public void repeatedLinesGoBannersStayBold() {
        SpannableStringBuilder text = new SpannableStringBuilder("Model X\n\nColor red\nModel X\n== Result ==\n== Result ==\n  \n");
        SpannableStringBuilder shown = TextFormatter.format(RuntimeEnvironment.getApplication(), text, new ColorContrastHelper());
        // The second "Model X", the empty line, the whitespace-only line and the trailing newline
        // are all gone. Both "== Result ==" lines remain.
        assertEquals("Model X\nColor red\n== Result ==\n== Result ==", shown.toString());
        int banner = shown.toString().indexOf("== Result ==");
        boolean bold = false;
        // 12 is the length of "== Result ==", and indexOf finds the first occurrence, so the query
        // covers exactly the first banner.
        for (StyleSpan span : shown.getSpans(banner, banner + 12, StyleSpan.class)) {
            // A span counts only if it is bold and starts at the banner. A bold span that merely
            // overlaps the banner does not count.
            bold |= span.getStyle() == Typeface.BOLD && shown.getSpanStart(span) == banner;
        }
        assertTrue(bold);
    }
}
