/*
 * Builds a license snapshot from SharedPreferences. load reads a stored mode name, cached
 * remaining days, an install date and a day count, and falls back to the expiry date when the day
 * count is missing. A recognised mode name wins and is flagged configured; otherwise the mode is
 * inferred from the day count. The value -999 marks a missing or unparsable number throughout.
 */
package app.ui;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 授权状态快照：模式、剩余天数、安装日期，以及模式是否取自已存配置。
 */
public final class LicenseState {

    /**
     * load always passes one of the four modes here, never null.
     */
    public final Mode mode;
    /** 剩余天数。 */
    public final int remainingDays;
    /** 安装日期字符串，缺失时为空串。 */
    public final String installDate;
    /** 模式是否取自已存的模式名（false 表示按天数推断）。 */
    public final boolean configured;
    /** The server's subscription notice kept with the state ("" when the server sent none). */
    public String alertMessage = "";

    public LicenseState(Mode mode, int remainingDays, String installDate, boolean configured) {
        this.mode = mode;
        this.remainingDays = remainingDays;
        // A null install date becomes an empty string, so readers can call string methods without
        // a null check.
        this.installDate = installDate != null ? installDate : "";
        this.configured = configured;
    }

    /**
     * 从偏好设置读取授权状态。
     */
    public static LicenseState load(Context context) {
        // Stays -1 unless a stored mode name matches; the first switch below sets 0 to 3.
        int modeIndex = -1;
        String modeName = CheckPrefs.getPrefs(context).getString(Decryptor.decrypt(new byte[]{}, new byte[]{}), "");
        int remainingDays = -999;
        try {
            // Any parse failure leaves remainingDays at -999, and that marker later triggers
            // computeRemainingDays.
            int n = Integer.parseInt(context.getSharedPreferences(CheckPrefs.PREFS_NAME, 0)
                .getString(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{})));
            remainingDays = n;
        } catch (Exception ignored) { /* 无缓存：按 mode 默认兜底 */ }
        String installDate = context.getSharedPreferences(CheckPrefs.PREFS_NAME, 0)
                .getString(Decryptor.decrypt(new byte[]{}, new byte[]{}), "");

        // 已存的天数；缺失时由过期日期推算
        String daysKey = Decryptor.decrypt(new byte[]{}, new byte[]{});
        int daysFromLegacyDate = -999;
        try { daysFromLegacyDate = Integer.parseInt(CheckPrefs.readString(context, daysKey, "")); }
        catch (Exception ignored) {}
        String expireDate = CheckPrefs.getExpireDate(context);
        // -999 here means the stored day count was missing or unparsable, so the expiry date is
        // tried; an unparsable expiry date also yields -999.
        if (daysFromLegacyDate == -999) {
            if (expireDate.isEmpty()) {
                // 无过期日期：不视为有效（按已过期处理）
                daysFromLegacyDate = -999;
            } else {
                daysFromLegacyDate = ExpiryUtils.daysFromDate(expireDate);
            }
        }

        Mode mode = null;
        if (modeName != null) {
            String v = modeName.trim().toLowerCase(Locale.ROOT);
            // 先按哈希值筛选，再比对模式名
            switch (v.hashCode()) {
                case -1422950650:
                    if (v.equals(ExpiryUtils.modeName0)) modeIndex = 0;
                    break;
                case -1309235419:
                    if (v.equals(ExpiryUtils.modeName2)) modeIndex = 2;
                    break;
                case -21437972:
                    if (v.equals(ExpiryUtils.modeName3)) modeIndex = 3;
                    break;
                case 98615224:
                    if (v.equals(ExpiryUtils.modeName1)) modeIndex = 1;
                    break;
                default:
                    break;
            }
            switch (modeIndex) {
                case 0: mode = Mode.FIRST; break;
                case 1: mode = Mode.SECOND; break;
                case 2: mode = Mode.THIRD; break;
                case 3: mode = Mode.FOURTH; break;
                default: break;
            }
        }
        if (mode != null) {
            // A cached day count takes priority, and only the -999 marker makes the count be
            // recomputed for the mode.
            if (remainingDays == -999) remainingDays = computeRemainingDays(mode, daysFromLegacyDate, context);
            return new LicenseState(mode, remainingDays, installDate, true);
        }
        // 未存模式名：按天数推断
        if (daysFromLegacyDate >= 0) return new LicenseState(Mode.FIRST, computeRemainingDays(Mode.FIRST, daysFromLegacyDate, context), installDate, false);
        if (daysFromLegacyDate >= -7) return new LicenseState(Mode.SECOND, computeRemainingDays(Mode.SECOND, daysFromLegacyDate, context), installDate, false);
        return new LicenseState(Mode.THIRD, computeRemainingDays(Mode.THIRD, daysFromLegacyDate, context), installDate, false);
    }

    /**
     * 按模式计算剩余天数：FIRST 取非负的 daysFromDate；SECOND 以存储的起始日期加 7 天为期限，
     * 日期不可用时取 daysFromDate + 8（非负）；其它模式为 0。
     */
    public static int computeRemainingDays(Mode mode, int daysFromDate, Context context) {
        switch (mode) {
            case FIRST:
                // Clamps past dates to zero, so -3 gives 0 and 12 gives 12.
                return Math.max(0, daysFromDate);
            case SECOND:
                String anchor = CheckPrefs.getPrefs(context).getString(Decryptor.decrypt(new byte[]{}, new byte[]{}), "");
                long anchorMs = 0L;
                if (anchor != null && !anchor.trim().isEmpty()) {
                    String v = anchor.trim();
                    String[] patterns = new String[] {};
                    for (int i = 0; i < patterns.length; i++) {
                        String pattern = patterns[i];
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
                            sdf.setTimeZone(TimeZone.getTimeZone(Decryptor.decrypt(new byte[]{}, new byte[]{})));
                            // Non-lenient parsing rejects out-of-range fields such as month 13
                            // instead of rolling them over, and the next pattern is then tried.
                            sdf.setLenient(false);
                            Date d = sdf.parse(v);
                            if (d == null) continue;
                            anchorMs = d.getTime();
                            break;
                        } catch (Exception ignored) {
                        }
                    }
                }
                // With no usable anchor, the window runs eight days past the expiry date, so
                // daysFromDate -3 gives 5 and -9 gives 0.
                if (anchorMs <= 0L) return Math.max(0, daysFromDate + 8);
                long remainingMsReset = anchorMs + 7L * 24L * 3600L * 1000L;
                // diff is the time left until seven days after the anchor; the return rounds it
                // up, so 1 ms gives 1 day and 24 hours plus 1 ms gives 2.
                long diff = remainingMsReset - System.currentTimeMillis();
                // 不足一天按一天计
                return diff > 0 ? (int) ((diff + 24L*3600L*1000L - 1L) / (24L*3600L*1000L)) : 0;
            case THIRD:
            case FOURTH:
            default:
                // THIRD, FOURTH and any other mode have no remaining days.
                return 0;
        }
    }

}
