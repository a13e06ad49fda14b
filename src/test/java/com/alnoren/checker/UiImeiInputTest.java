/*
 * Checks, under Robolectric with a plain Application, how the shared UI helpers treat IMEI input.
 * normalizeImei turns spaced, punctuated or non-ASCII digit text into ASCII digits. isLuhnValid
 * and isBlacklisted judge a digit string. HalfWidthInputFilter is checked on a real EditText. Each
 * test builds its own input and shares no state with the others.
 */
package com.alnoren.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import app.ui.HalfWidthInputFilter;
import app.ui.UiHelper;

/** IMEI input rules of the shared helpers: digits only, any digit script, Luhn, and the half-width input filter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UiImeiInputTest {

    @Test
    public void scannedOrImportedTextBecomesPlainDigits() {
        // Spaces, hyphens and dots are dropped rather than rejected, so the 15 digits come out in
        // their original order.
        assertEquals("490154203237518", UiHelper.normalizeImei(" 4901 5420-3237.518 "));
        // Arabic-Indic and full-width digits
        assertEquals("353901024914683", UiHelper.normalizeImei("\u0663\u0665\u0663\u0669\u0660\u0661\u0660\u0662\u0664\u0669\u0661\u0664\u0666\u0668\u0663"));
        // One string mixes a full-width one with an Extended Arabic-Indic two, and both still map.
        // The two-digit result shows that normalizing does no length check.
        assertEquals("12", UiHelper.normalizeImei("\uFF11\u06F2"));
    }

    @Test
    public void luhnAndRepeatedDigits() {
        assertTrue(UiHelper.isLuhnValid("490154203237518"));
        // Only the last digit differs from the valid number above, which is enough to break the
        // checksum.
        assertFalse(UiHelper.isLuhnValid("490154203237519"));
        // A non-digit gives false rather than an exception.
        assertFalse(UiHelper.isLuhnValid("49015420323751x"));
        assertTrue(UiHelper.isBlacklisted("111111111111111"));
        assertFalse(UiHelper.isBlacklisted("490154203237518"));
    }

    @Test
    public void searchFieldConvertsTypedDigitsToHalfWidth() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        HalfWidthInputFilter.install(field);
        // A second install must not add another filter, so the count of one below depends on
        // install being idempotent.
        HalfWidthInputFilter.install(field);
        assertEquals(1, field.getFilters().length);
        // The filter also runs on setText: the Latin letters and the space stay, and each
        // non-ASCII digit becomes its ASCII digit.
        field.setText("IMEI \u0663\u0665\uFF13");
        assertEquals("IMEI 353", field.getText().toString());
        // Appended ASCII letters pass through the filter unchanged.
        field.append("abc");
        assertEquals("IMEI 353abc", field.getText().toString());
    }
}
