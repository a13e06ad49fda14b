/*
 * Plain JUnit tests of DigitScanner.parse. They check which lines come back as valid, after
 * normalising spaces, dashes and Arabic-Indic digits, and which ImeiError each rejected line gets,
 * in input order.
 */
package com.alnoren.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import app.ui.DigitScanner;
import app.ui.ImeiError;
import app.ui.ParseResult;
import app.ui.ValidationIssue;

/** The IMEI line checks run before any charge (DigitScanner.parse, used by the check screen). */
public class CheckImeiRulesTest {

    /**
     * Reads the reason of each entry in result.errors, which this helper treats as ValidationIssue
     * objects.
     */
    private static ArrayList<ImeiError> reasons(ParseResult result) {
        ArrayList<ImeiError> out = new ArrayList<>();
        for (Object issue : result.errors) out.add(((ValidationIssue) issue).reason);
        return out;
    }

    @Test
    public void eachLineIsCheckedAndRejectedWithItsReason() {
        String input = "490154203237518\n"      // valid
                + "4901 5420-3237 518\n"        // same number with spaces/dashes: duplicate
                + "12345\n"                     // too short
                + "490154203237519\n"           // Luhn fails
                + "111111111111111\n"           // repeated digits
                + "4901#5420323751\n"           // invalid characters
                + "\u0663\u0665\u0663\u0669\u0660\u0661\u0660\u0662\u0664\u0669\u0661\u0664\u0666\u0668\u0663"; // Arabic-Indic digits
        // Both extra arguments are empty strings.
        ParseResult result = DigitScanner.parse(input, "", "");
        // The spaced copy of the first number is not listed again, and the Arabic-Indic line is
        // read as 353901024914683.
        assertEquals(Arrays.asList("490154203237518", "353901024914683"), result.valid);
        // One reason per rejected line, in input order; valid lines add none.
        assertEquals(Arrays.asList(ImeiError.DUPLICATE_IMEI, ImeiError.INVALID_LENGTH, ImeiError.INVALID_LUHN,
                ImeiError.REPEATED_DIGITS, ImeiError.INVALID_FORMAT), reasons(result));
    }

    @Test
    public void tooLongValueAndEmptyBox() {
        StringBuilder longLine = new StringBuilder();
        // A line of 121 digits yields only VALUE_TOO_LONG, not a length or repeated-digit reason.
        for (int i = 0; i < 121; i++) longLine.append('7');
        assertEquals(Arrays.asList(ImeiError.VALUE_TOO_LONG), reasons(DigitScanner.parse(longLine.toString(), "", "")));
        // A box holding only spaces and blank lines gives no valid values and no errors.
        ParseResult empty = DigitScanner.parse(" \n\n ", "", "");
        assertTrue(empty.valid.isEmpty() && empty.errors.isEmpty());
    }
}
