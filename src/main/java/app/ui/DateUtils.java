/*
 * Parses date strings strictly against two static patterns and re-renders a successful parse in
 * the device's default time zone with the same pattern. reformat tries the primary pattern first
 * and falls back to the second, passing each attempt to parseDate, which returns null instead of
 * throwing when the text does not match.
 */
package app.ui;

import com.github.megatronking.stringfog.xor.StringFogImpl;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateUtils {
    public static final String primaryDateFormat;
    public static final String fallbackDateFormat;

    static {
        // Both patterns are decoded once, when the class loads, through the shared StringFogImpl
        // instance.
        StringFogImpl stringFogImpl = Decryptor.fogger;
        primaryDateFormat = stringFogImpl.decrypt(new byte[]{}, new byte[]{});
        fallbackDateFormat = stringFogImpl.decrypt(new byte[]{}, new byte[]{});
    }

    /** Strictly parses {@code str} with {@code pattern}; returns null when it does not match. */
    public static Date parseDate(String str, String pattern) {
        try {
            DateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
            StringFogImpl stringFogImpl = Decryptor.fogger;
            // Parsing uses a fixed, decoded time zone while reformat formats in the default zone,
            // so the output shows the parsed instant in local clock time.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(stringFogImpl.decrypt(new byte[]{}, new byte[]{})));
            // Non-lenient parsing rejects out-of-range fields, such as month 13, instead of
            // rolling them into the next year.
            simpleDateFormat.setLenient(false);
            return simpleDateFormat.parse(str);
        } catch (ParseException unused) {
            return null;
        }
    }

    /**
     * Re-formats a date string in the default time zone, using whichever of the two
     * patterns parsed it; returns the input unchanged when neither does.
     */
    public static String reformat(String str) {
        Date date;
        String pattern;
        if (str == null) {
            return null;
        }
        String trim = str.trim();
        // Input shorter than the fallback pattern is returned unparsed, so that pattern's length
        // acts as the minimum accepted length.
        if (trim.length() < fallbackDateFormat.length()) {
            return str;
        }
        Date parsed = parseDate(trim, primaryDateFormat);
        if (parsed != null) {
            date = parsed;
            pattern = primaryDateFormat;
        } else {
            date = parseDate(trim, fallbackDateFormat);
            pattern = fallbackDateFormat;
        }
        // When both patterns fail, the original untrimmed string is returned.
        if (date == null) {
            return str;
        }
        DateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat.format(date);
    }
}
