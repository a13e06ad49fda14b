/*
 * Converts a stored expiry date into a whole-day count and maps a mode plus remaining days to a
 * display status. The date pattern and mode names are decoded once, when the class loads.
 */
package app.ui;

import java.text.SimpleDateFormat;

/**
 * 过期日期的天数计算与状态分类。
 */
public abstract class ExpiryUtils {

    /** 过期日期的解析格式。 */
    public static final String datePattern = Decryptor.decrypt(new byte[]{}, new byte[]{});

    /** 模式名，与小写化后的存储值比对。 */
    public static final String modeName0 = Decryptor.decrypt(new byte[]{}, new byte[]{});
    public static final String modeName1 = Decryptor.decrypt(new byte[]{}, new byte[]{});
    public static final String modeName2 = Decryptor.decrypt(new byte[]{}, new byte[]{});
    public static final String modeName3 = Decryptor.decrypt(new byte[]{}, new byte[]{});

    /**
     * 计算当前时刻到给定日期的天数（向下取整，已过去为负）。
     *
     * @param dateStr 日期字符串
     * @return 天数；解析失败时返回 -999（按已过期处理）
     */
    public static int daysFromDate(String dateStr) {
        try {
            long t = new SimpleDateFormat(datePattern).parse(dateStr).getTime();
            long diff = t - System.currentTimeMillis();
            // floorDiv rounds toward negative infinity, so a date 1.5 days ahead gives 1 and a
            // date 1.5 days past gives -2 rather than -1.
            return (int)Math.floorDiv(diff, 86400000L);
        } catch (Exception e) {
            return -999;  // 失败安全降级为已过期
        }
    }

    /**
     * 按模式与剩余天数给出状态。
     */
    public static Status statusFor(Mode mode, int remainingDays) {
        if (mode == Mode.THIRD || mode == Mode.FOURTH) return Status.LOCKED;
        if (mode == Mode.SECOND) return Status.PERMANENT;
        if (remainingDays == 0) return Status.EXPIRED;
        // Only 1 to 7 days inclusive count as EXPIRING_SOON, so 7 gives EXPIRING_SOON and 8 gives
        // ACTIVE.
        if (remainingDays >  0 && remainingDays <= 7) return Status.EXPIRING_SOON;
        return Status.ACTIVE;
    }

}
