/*
 * Converts a license date string into whole days remaining and maps a plan and that day count to
 * an access level. The date pattern and plan codes are fixed when the class loads.
 */
package app.ui;

import com.github.megatronking.stringfog.xor.StringFogImpl;

import java.text.SimpleDateFormat;

public abstract class LicenseDates {
    public static final String datePattern;
    public static final String planCodeOne;
    public static final String planCodeTwo;
    public static final String planCodeThree;
    public static final String planCodeFour;

    static {
        StringFogImpl fog = StringDecryptor.fog;
        datePattern = fog.decrypt(new byte[]{}, new byte[]{});
        planCodeOne = fog.decrypt(new byte[]{}, new byte[]{});
        planCodeTwo = fog.decrypt(new byte[]{}, new byte[]{});
        planCodeThree = fog.decrypt(new byte[]{}, new byte[]{});
        planCodeFour = fog.decrypt(new byte[]{}, new byte[]{});
    }

    // Whole days from now until the given date, rounded down.
    public static int daysUntil(String raw) {
        long distance;
        try {
            // Any parse failure, including null input, returns 0.
            distance = new SimpleDateFormat(datePattern).parse(raw).getTime() - System.currentTimeMillis();
        } catch (Exception ignored) {
            return 0;
        }
        long day = 86400000L;
        int days = (int) (distance / day);
        // Integer division truncates toward zero, and this adjusts it to round down. For example,
        // a distance of -1 hour gives 0 by division, but the remainder is nonzero and the signs
        // differ, so the result is -1.
        if (distance - day * days != 0L && (distance ^ day) >> 63 < 0L) {
            days--;
        }
        return days;
    }

    /**
     * Plan checks come before the day count, so PLAN_TWO through PLAN_FOUR ignore remainingDays.
     * For example, PLAN_ONE with 0 days gives EXPIRING_TODAY, 5 days gives WARNING, and 8 days
     * gives ACTIVE.
     */
    public static AccessLevel resolveStatus(PlanType plan, int remainingDays) {
        if (plan == PlanType.PLAN_THREE || plan == PlanType.PLAN_FOUR) {
            return AccessLevel.LOCKED;
        }
        if (plan == PlanType.PLAN_TWO) {
            return AccessLevel.UNLIMITED;
        }
        if (remainingDays == 0) {
            return AccessLevel.EXPIRING_TODAY;
        }
        if (remainingDays > 0 && remainingDays <= 7) {
            return AccessLevel.WARNING;
        }
        return AccessLevel.ACTIVE;
    }
}
