/*
 * Gathers static helpers shared by the screens: a colour palette reached through many alias names,
 * dp conversion, and builders for icons, buttons and rounded backgrounds. It also covers a
 * **bold** text styler, number formatting, input normalisation, IMEI shape and Luhn checks,
 * clipboard and link handling, and reading answer fields from JSON. Further helpers make a
 * key-store AES key, keep the service list in shared preferences, and do width-ranking and
 * grid-sampling arithmetic for barcode decoding. Apart from listLoader every field is final, and
 * the helpers keep nothing between calls; persistent data lives in shared preferences and the key
 * store. Many methods are one-line aliases of a single implementation, so a change there reaches
 * every alias.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnoren.checker.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

// Shared UI helpers: sizes, colours, icons, text, IMEI input and the stored service list. The server calls
// of the same helper role are in UiUtils, so that this class compiles without the server classes.
public class UiHelper {

    /**
     * Base palette as opaque ARGB ints; the many names below are aliases bound to these, so
     * changing a base value recolours every alias that refers to it.
     */
    public static final int BACKGROUND = 0xFF07101D;
    public static final int TEXT = 0xFFEEF6FF;
    public static final int MUTED = 0xFF91A4BA;
    public static final int GOLD = 0xFFFFC84A;

    /**
     * Each of these is a compile-time constant, so other classes compile the value into their own
     * code and must be rebuilt to pick up a change.
     */
    public static final int accentColor = 0xFF19C7BB;
    public static final int primaryColor = accentColor;
    public static final int successColor = 0xFF3CDA8B;
    public static final int errorColor = 0xFFFF4444;
    public static final int warningColor = GOLD;
    public static final int freeColor = successColor;
    public static final int lockTint = 0xFFF87171;
    public static final int iconTint = accentColor;
    public static final int highlightColor = GOLD;
    public static final int textPrimary = TEXT;
    public static final int textColor = TEXT;
    public static final int colorText = TEXT;
    public static final int valueColor = TEXT;
    public static final int textSecondary = MUTED;
    public static final int subtitleColor = MUTED;
    public static final int mutedTextColor = MUTED;
    public static final int mutedColor = MUTED;
    public static final int hintTextColor = MUTED;
    public static final int colorHint = MUTED;
    public static final int secondaryTextColor = 0xFFC7D2DB;
    public static final int secondaryColor = secondaryTextColor;
    public static final int sectionTextColor = secondaryTextColor;
    public static final int dividerColor = 0xFF20364D;
    public static final int surfaceColor = 0xFF0D1B2C;
    public static final int backgroundColor = BACKGROUND;
    public static final int selectedFill = 0xFF10263A;
    public static final int selectedStroke = accentColor;
    public static final int buttonColor = accentColor;
    public static final int loadingColor = accentColor;
    public static final int pendingColor = GOLD;
    public static final int colorGreen = successColor;
    public static final int colorRed = errorColor;
    public static final int colorDefault = accentColor;
    public static final int DEFAULT_COLOR = accentColor;
    public static final int STATUS_ERROR = errorColor;
    public static final int failedIcon = errorColor;
    // Colour of plain log lines.
    public static final int defaultLimit = secondaryTextColor;

    // The order-reminder alarm's receiver (set by the application at start; cancelled at sign-out).
    public static volatile Class<?> listLoader;

    /**
     * Four names for one shared ColorContrastHelper instance; none holds a separate copy.
     */
    public static final ColorContrastHelper colorHelper = ColorContrastHelper.INSTANCE;
    public static final ColorContrastHelper contrastHelper = colorHelper;
    public static final ColorContrastHelper screenContrast = colorHelper;
    public static final ColorContrastHelper colors = colorHelper;

    // Order of the order-status chips: all, pending, completed, failed.
    public static final int[] filterOrder = {0, 1, 2, 3};

    // --- sizes ---

    public static int dp(Context context, int value) {
        // Multiplies by the display density and rounds to the nearest pixel, halves upward: 14 dp
        // at density 2.75 is 38.5, which becomes 39.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, int value) { return dp(context, value); }

    public static int dpToPixels(Context context, int value) { return dp(context, value); }

    public static int toPx(Context context, int value) { return dp(context, value); }

    /**
     * bitPatterns, like the three helpers above it, only forwards to dp.
     */
    public static int bitPatterns(Context context, int value) { return dp(context, value); }

    // --- colours ---

    public static int withAlpha(int color, float alpha) {
        // Alpha is clamped to 0..1, scaled to 0..255 and put in the top byte, replacing the
        // colour's own alpha. So 0.5 becomes round(127.5) = 128, and the result is 0x80 followed
        // by the colour's RGB.
        return (Math.round(Math.max(0f, Math.min(1f, alpha)) * 255) << 24) | (color & 0x00FFFFFF);
    }

    public static int tint(int color, float alpha) { return withAlpha(color, alpha); }

    // Colour of a result label (green / red / yellow...) or a stats key.
    public static int colorForLabel(String label) {
        // Matching is by lowercase substring in a fixed order, and the first hit wins; null or
        // empty gives the accent colour.
        if (label == null || label.isEmpty()) return accentColor;
        String l = label.toLowerCase(Locale.ROOT);
        // This test runs before the lock test because "unlock" contains "lock": "Unlocked" is
        // success, while "Blocked" falls through to the next line and is an error.
        if (l.contains("green") || l.contains("clean") || l.contains("unlock") || l.contains("success")) return successColor;
        if (l.contains("red") || l.contains("lock") || l.contains("black") || l.contains("fail") || l.contains("error")) return errorColor;
        if (l.contains("yellow") || l.contains("orange") || l.contains("warn") || l.contains("pending") || l.contains("unknown")) return warningColor;
        // Only reached when no earlier word matched, so "INVALID_LOCAL", which contains none of
        // them, gives the muted colour.
        if (l.contains("invalid")) return MUTED;
        return accentColor;
    }

    public static int colorFor(String key) { return colorForLabel(key); }

    public static int iconFor(String label) { return colorForLabel(label); }

    public static int statusColor(String status) { return colorForLabel(status); }

    /**
     * Like the three aliases above, returns the colour int from colorForLabel.
     */
    public static int toCode(String status) { return colorForLabel(status); }

    public static int colorForValue(int code) {
        // The sign of the code picks the colour: 0 is success, positive is error, negative is
        // warning.
        return code == 0 ? successColor : code > 0 ? errorColor : warningColor;
    }

    // A "#RRGGBB" colour or a label name; the accent colour otherwise.
    public static int parseColor(String value) {
        // Only text starting with "#" is tried as a hex colour. A malformed one such as "#12"
        // makes Color.parseColor throw and then falls to colorForLabel, which gives the accent
        // colour since no keyword matches.
        if (value != null && value.startsWith("#")) {
            try {
                return android.graphics.Color.parseColor(value);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return colorForLabel(value);
    }

    // Order status to its filter index: 1 pending, 2 completed, 3 failed.
    public static int statusIndex(String status) {
        // Exact, case-sensitive comparison; null, "Completed" and any other status map to 1, and 0
        // (all) is never returned.
        if ("completed".equals(status)) return 2;
        if ("failed".equals(status)) return 3;
        return 1;
    }

    // --- drawables and icons ---

    public static GradientDrawable roundedBackground(Context context, int color, int radiusDp) {
        // A new drawable per call, so callers can recolour or resize one without affecting others;
        // the radius is given in dp and converted here.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(dp(context, radiusDp));
        return drawable;
    }

    public static GradientDrawable roundedDrawable(Context context, int color, int radiusDp) {
        return roundedBackground(context, color, radiusDp);
    }

    // The drawable sized to sizeDp, tinted unless color is 0.
    public static Drawable closeIcon(Context context, int iconRes, int color, int sizeDp) {
        // mutate() gives this drawable its own state, so the colour filter does not reach other
        // drawables loaded from the same resource. Bounds are set here because
        // setCompoundDrawablesRelative uses the drawable's existing bounds. Returns null when the
        // resource gives no drawable; a color of 0 leaves it untinted.
        Drawable drawable = context.getDrawable(iconRes);
        if (drawable == null) return null;
        drawable = drawable.mutate();
        int size = dp(context, sizeDp);
        drawable.setBounds(0, 0, size, size);
        if (color != 0) drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    // Puts the icon at the start of the text.
    public static void addIcon(TextView view, int iconRes, int color, int sizeDp, int paddingDp) {
        Context context = view.getContext();
        // Relative start side: left in left-to-right layouts, right in right-to-left ones. Passing
        // null for the other three sides clears any drawables set there.
        view.setCompoundDrawablesRelative(closeIcon(context, iconRes, color, sizeDp), null, null, null);
        view.setCompoundDrawablePadding(dp(context, paddingDp));
    }

    public static void applyIcon(TextView view, int iconRes, int color, int sizeDp, int paddingDp) { addIcon(view, iconRes, color, sizeDp, paddingDp); }

    public static void setIcon(TextView view, int iconRes, int color, int sizeDp, int paddingDp) { addIcon(view, iconRes, color, sizeDp, paddingDp); }

    public static void setLeadingIcon(TextView view, int iconRes, int color, int sizeDp, int paddingDp) { addIcon(view, iconRes, color, sizeDp, paddingDp); }

    public static void setCompoundDrawable(TextView view, int iconRes, int color, int sizeDp, int paddingDp) { addIcon(view, iconRes, color, sizeDp, paddingDp); }

    public static void setCoinIcon(TextView view, int iconRes, int color, int sizeDp, int paddingDp) { addIcon(view, iconRes, color, sizeDp, paddingDp); }

    public static void setStatusIcon(TextView view, int iconRes, int color, int sizeDp, int paddingDp) { addIcon(view, iconRes, color, sizeDp, paddingDp); }

    public static void setStartIcon(TextView view, int iconRes, int color, int sizeDp, int paddingDp) { addIcon(view, iconRes, color, sizeDp, paddingDp); }

    /**
     * applyLayout and the aliases above it only forward to addIcon with the same arguments.
     */
    public static void applyLayout(TextView view, int iconRes, int color, int sizeDp, int paddingDp) { addIcon(view, iconRes, color, sizeDp, paddingDp); }

    public static ImageView tintedIcon(Context context, int iconRes, int color, int sizeDp) {
        ImageView image = new ImageView(context);
        image.setImageResource(iconRes);
        // ImageView.setColorFilter(int) tints with SRC_ATOP; a color of 0 keeps the image's own
        // colours.
        if (color != 0) image.setColorFilter(color);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int size = dp(context, sizeDp);
        // Plain ViewGroup.LayoutParams fix a square of sizeDp; a parent that needs its own params
        // type converts them when the view is added.
        image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return image;
    }

    public static ImageView createIcon(Context context, int iconRes, int color, int sizeDp) {
        return tintedIcon(context, iconRes, color, sizeDp);
    }

    public static ImageView iconCircle(Context context, int iconRes, int color, int sizeDp) {
        ImageView image = tintedIcon(context, iconRes, color, sizeDp);
        // Padding is a fifth of the size by integer division, on every side: 40 dp gives 8 dp each
        // side and leaves 24 dp for the image, and sizes under 5 give no padding.
        int pad = sizeDp / 5;
        image.setPadding(dp(context, pad), dp(context, pad), dp(context, pad), dp(context, pad));
        return image;
    }

    // An icon-only square button.
    public static void setButtonIcon(TextView button, int iconRes, int color) {
        button.setText("");
        Drawable icon = closeIcon(button.getContext(), iconRes, color, 20);
        button.setCompoundDrawablesRelative(icon, null, null, null);
        button.setGravity(Gravity.CENTER);
        // Only the left padding is set, 14 dp, pushing the 20 dp icon in from the edge; the
        // background is a 12 dp rounded shape in iconTint.
        int side = dp(button.getContext(), 14);
        button.setPadding(side, 0, 0, 0);
        button.setBackground(roundedBackground(button.getContext(), iconTint, 12));
    }

    public static Button createButton(Context context, String text, float textSizeSp) {
        Button button = new Button(context);
        // Text goes through styleText, so **bold** markers in it are shown bold.
        button.setText(styleText(text));
        button.setAllCaps(false);
        button.setTypeface(null, Typeface.BOLD);
        button.setTextSize(textSizeSp);
        // Removing the state list animator drops the default raise-on-press elevation animation of
        // platform buttons.
        button.setStateListAnimator(null);
        button.setTextColor(textColor);
        button.setBackgroundResource(R.drawable.elegant_btn_soft);
        int pad = dp(context, 14);
        button.setPadding(pad, 0, pad, 0);
        return button;
    }

    public static Button createButton(Context context, int color) {
        // An empty 13 sp button whose text colour is the given colour instead of textColor.
        Button button = createButton(context, "", 13f);
        button.setTextColor(color);
        return button;
    }

    // --- text ---

    // Marks **text** as bold and drops the markers.
    public static SpannableStringBuilder styleText(CharSequence text) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        int start;
        // Each pass finds the first "**" and the next one after it; an unpaired marker stays as
        // text and ends the loop.
        while ((start = sb.toString().indexOf("**")) >= 0) {
            int end = sb.toString().indexOf("**", start + 2);
            if (end < 0) break;
            // The closing marker is deleted first so start still points at the opening one.
            // Removing the opening pair then shifts the text left by two, hence the span ends at
            // end - 2. For "a **b** c": start 2, end 5, the text becomes "a b c" and the span
            // covers 2..3, the "b".
            sb.delete(end, end + 2);
            sb.delete(start, start + 2);
            sb.setSpan(new StyleSpan(Typeface.BOLD), start, end - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    public static SpannableStringBuilder formatText(String text) { return styleText(text); }

    public static SpannableStringBuilder spannableText(String text) { return styleText(text); }

    public static SpannableStringBuilder styleLabel(String text) { return styleText(text); }

    public static SpannableStringBuilder styleTitle(String text) { return styleText(text); }

    public static SpannableStringBuilder formatTitle(String text) { return styleText(text); }

    public static SpannableStringBuilder formatLabel(String text) { return styleText(text); }

    /**
     * Like the aliases above, only forwards to styleText.
     */
    public static SpannableStringBuilder toDisplayText(String text) { return styleText(text); }

    // Explanation of a result category: the remote config's, else a built-in one.
    public static String buildMessage(Context context, String category) {
        if (category == null || category.trim().isEmpty()) return "";
        // The remote lookup takes the trimmed category and the device's language code; only when
        // it gives nothing do the built-in strings apply, and those need a context.
        String cached = ResultExplanations.lookup(category.trim(), Locale.getDefault().getLanguage());
        if (cached != null && !cached.isEmpty()) return cached;
        if (context == null) return "";
        if ("INVALID_LOCAL".equals(category)) return context.getString(R.string.dyn_error_invalid_format);
        if ("ERR".equals(category)) return context.getString(R.string.dyn_error_check_failed);
        return context.getString(R.string.classify_other);
    }

    // Display label of a result category; null means all categories.
    public static String resolveLabel(Context context, String category) {
        // The context is used for null, blank and INVALID_LOCAL; any other category is returned
        // unchanged, not trimmed.
        if (category == null) return context.getString(R.string.count_label_all);
        if (category.trim().isEmpty()) return context.getString(R.string.classify_default_title);
        if ("INVALID_LOCAL".equals(category)) return context.getString(R.string.dyn_stat_invalid);
        return category;
    }

    public static String toUpperLabel(CharSequence text) {
        // Uppercases in the device locale, so the result follows that locale's rules; in Turkish,
        // for example, "i" becomes a dotted capital I.
        return text == null ? "" : text.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * Locale.US fixes comma grouping whatever the device language: 1234567 gives "1,234,567" and
     * -1234 gives "-1,234". The int helpers below widen to long and share this format.
     */
    public static String formatNumber(long value) { return String.format(Locale.US, "%,d", value); }

    public static String formatCount(int value) { return formatNumber(value); }

    // Number of a group / column when no label is given (1-based).
    public static String indexLabel(int number) { return formatNumber(number); }

    public static String formatAmount(int value) { return formatNumber(value); }

    public static String formatCoins(int value) { return formatNumber(value); }

    public static String formatCost(int value) { return formatNumber(value); }

    /**
     * Negative seconds show as 0, and there is no unit conversion, so 90 stays "90".
     */
    public static String formatSeconds(long seconds) { return formatNumber(Math.max(0, seconds)); }

    public static String safeText(String text) { return text == null ? "" : text; }

    /**
     * A null editable gives ""; otherwise leading and trailing whitespace is removed.
     */
    public static String trim(Editable text) { return text == null ? "" : text.toString().trim(); }

    public static String digitsOnly(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // isDigit accepts decimal digits of any script, and forDigit(digit(c, 10), 10)
            // rewrites each as its ASCII digit. Other characters are dropped, so "35 12-7" gives
            // "35127".
            if (Character.isDigit(c)) sb.append(Character.forDigit(Character.digit(c, 10), 10));
        }
        return sb.toString();
    }

    public static String extractDigits(String text) { return digitsOnly(text); }

    public static String normalizeImei(String text) { return digitsOnly(text); }

    public static String normalizeQuery(String query) {
        // Full-width and Arabic-Indic forms are converted first, then the result is trimmed and
        // lowercased with the root locale, so "ＡＢ " and "ab" give the same query.
        return query == null ? "" : normalizeInput(query).trim().toLowerCase(Locale.ROOT);
    }

    // Full-width forms, the ideographic space and Arabic-Indic digits as their plain (half-width) character.
    public static char convertChar(char c) {
        // Full-width U+FF01..U+FF5E sit exactly 0xFEE0 above ASCII U+0021..U+007E, so U+FF21
        // becomes 'A'. Each Arabic-Indic digit is offset from its block start, so U+0663 becomes
        // '3'.
        if (c >= '\uFF01' && c <= '\uFF5E') return (char) (c - 0xFEE0);
        if (c == '\u3000') return ' ';
        if (c >= '\u0660' && c <= '\u0669') return (char) ('0' + c - '\u0660');
        if (c >= '\u06F0' && c <= '\u06F9') return (char) ('0' + c - '\u06F0');
        return c;
    }

    /**
     * True exactly when convertChar would return a different character.
     */
    public static boolean needsConversion(char c) { return convertChar(c) != c; }

    // The text with every character converted by convertChar.
    public static String normalizeInput(String text) {
        if (text == null) return "";
        char[] chars = text.toCharArray();
        // One char in, one char out, so the result has the input's length and indices still line
        // up.
        for (int i = 0; i < chars.length; i++) chars[i] = convertChar(chars[i]);
        return new String(chars);
    }

    public static boolean matchesQuery(String text, String query) {
        String q = normalizeQuery(query);
        // A null or blank query matches anything, even null text. Only the query is normalised;
        // the text is just lowercased with the root locale.
        return q.isEmpty() || (text != null && text.toLowerCase(Locale.ROOT).contains(q));
    }

    // Text too large to pass in an Intent.
    public static boolean isTooLarge(String text) { return text != null && text.length() > 100000; }

    // --- views ---

    public static void applyTextDefaults(TextView view) {
        // Overwrites colour, size (14 sp) and line spacing (1.15 times), whatever the view had
        // before.
        view.setTextColor(valueColor);
        view.setTextSize(14f);
        view.setLineSpacing(0f, 1.15f);
    }

    // Gives every TextView under the view the app's text colour unless it set its own.
    public static void applyFonts(View view) {
        // Recurses through every ViewGroup; the only change made is turning off font padding on
        // TextViews that are not Buttons. Button extends TextView, so it needs the explicit
        // exclusion, while EditText and other TextView subclasses are affected.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) applyFonts(group.getChildAt(i));
        } else if (view instanceof TextView && !(view instanceof Button)) {
            ((TextView) view).setIncludeFontPadding(false);
        }
    }

    // Pads the view by the system bars (top and/or bottom).
    public static void configureView(View view, boolean top, boolean bottom) {
        // The original padding is captured once, outside the listener, so each new insets dispatch
        // adds the bars to that base instead of stacking on the padding set by the previous
        // dispatch.
        final int left = view.getPaddingLeft(), topPad = view.getPaddingTop(), right = view.getPaddingRight(), bottomPad = view.getPaddingBottom();
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(left, topPad + (top ? insets.getSystemWindowInsetTop() : 0), right,
                    bottomPad + (bottom ? insets.getSystemWindowInsetBottom() : 0));
            // Insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        // Asks for a fresh dispatch so the padding applies now rather than at the next inset
        // change.
        view.requestApplyInsets();
    }

    public static void applyWindowInsets(View view) { configureView(view, true, true); }

    // The home screen resizes above the keyboard (the banner hides while it is open).
    public static void ensureSetup(Activity activity) {
        activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    // Screen transitions run unless the system animations are off.
    public static boolean shouldAnimate(Activity activity) {
        try {
            // An animator duration scale of 0 means animations are off. A missing setting reads as
            // 1, and any failure to read it still animates.
            return Settings.Global.getFloat(activity.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean shouldAnimateTransition(Activity activity) { return shouldAnimate(activity); }

    // --- clipboard and links ---

    public static boolean copyToClipboard(Context context, String label, String text) {
        try {
            // A missing clipboard service, or any exception while copying, gives false instead of
            // propagating.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) return false;
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean copyText(Context context, String label, String text) { return copyToClipboard(context, label, text); }

    public static boolean openLink(Context context, String url) {
        // A blank or null URL returns false without starting anything; the URL is trimmed before
        // parsing.
        if (url == null || url.trim().isEmpty()) return false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
            // Starting an activity from a non-Activity context, such as the application, needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    public static boolean openUrl(Context context, String url) { return openLink(context, url); }

    public static void openUrlOrToast(Context context, String url, String failMessage) {
        if (!openLink(context, url)) Toast.makeText(context, failMessage, Toast.LENGTH_SHORT).show();
    }

    // --- IMEI and JSON helpers ---

    // The token without spaces and separators.
    public static String clean(String token) {
        // Removes whitespace and the characters - _ . : / anywhere in the token, keeping letters
        // and digits: "35-1234 56/7" gives "351234567".
        return token == null ? "" : token.replaceAll("[\\s\\-_.:/]", "");
    }

    // 15 letters or digits: the shape of an IMEI (letters are reported separately).
    public static boolean isValid(String text) {
        // Length is counted in chars and must be exactly 15, and letters or digits of any script
        // pass; this checks only the shape, not the Luhn digit.
        if (text == null || text.length() != 15) return false;
        for (int i = 0; i < text.length(); i++) if (!Character.isLetterOrDigit(text.charAt(i))) return false;
        return true;
    }

    public static boolean isAlphabetic(String text) {
        // Null or letter-free text gives false; the first letter found returns true.
        for (int i = 0; text != null && i < text.length(); i++) if (Character.isLetter(text.charAt(i))) return true;
        return false;
    }

    public static boolean isLuhnValid(String digits) {
        if (digits == null || digits.isEmpty()) return false;
        int sum = 0;
        // Walks from the rightmost digit. Every second digit counting from the right (odd k) is
        // doubled, minus 9 when over 9, and the total must be a multiple of 10: "18" gives 8 + 2 =
        // 10, valid, while "17" gives 7 + 2 = 9, not. Any character that is not an ASCII digit
        // returns false.
        for (int k = 0; k < digits.length(); k++) {
            int d = digits.charAt(digits.length() - 1 - k) - '0';
            if (d < 0 || d > 9) return false;
            if (k % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    // A number made of one repeated digit is never a real IMEI.
    public static boolean isBlacklisted(String imei) {
        // Null or empty counts as blacklisted, as does a single character, since the loop never
        // runs. Otherwise each character is compared with the first, so "111111111111111" is
        // blacklisted.
        if (imei == null || imei.isEmpty()) return true;
        for (int i = 1; i < imei.length(); i++) if (imei.charAt(i) != imei.charAt(0)) return false;
        return true;
    }

    public static String optString(JSONObject o, String key, String fallback) {
        // isNull is true both for a missing key and for a JSON null, so both give the fallback;
        // org.json's optString would otherwise turn an explicit null into the text "null". Other
        // values come back as their text form.
        if (o == null || o.isNull(key)) return fallback;
        return o.optString(key, fallback);
    }

    public static String optStringValue(JSONObject o, String key, String fallback) { return optString(o, key, fallback); }

    // The rest of an answer's detail block (CheckApi, ApiClient.queryResult): identifiers, label, footer and counters.
    public static void fillDetail(JSONObject o, CheckDetail d) {
        // Keys come from StringDecryptor.fog.decrypt, called once per field. Each opt call falls
        // back to the field's current value, so an absent key leaves that field as it was, and
        // optInt and optBoolean also keep it when the value cannot be converted. o must not be
        // null.
        d.imei = o.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), d.imei);
        d.serial = o.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), d.serial);
        d.label = o.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), d.label);
        d.footer = o.optString(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), d.footer);
        d.score = o.optInt(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), d.score);
        d.count = o.optInt(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), d.count);
        d.level = o.optInt(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), d.level);
        d.flagged = o.optBoolean(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), d.flagged);
    }

    // The answer's summary text: a string, or the non-empty lines of an array; "" when there is none.
    public static String parseExtras(JSONObject json) {
        // Array elements are each taken as trimmed text, blanks are skipped and the rest joined by
        // newlines: ["a ", "", "b"] gives "a\nb". A missing key or JSON null gives "", and any
        // other value, such as a number, gives its trimmed text; json must not be null.
        Object value = json.opt(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
        if (value instanceof JSONArray) {
            JSONArray lines = (JSONArray) value;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < lines.length(); i++) {
                String line = lines.optString(i, "").trim();
                if (line.isEmpty()) continue;
                if (sb.length() > 0) sb.append('\n');
                sb.append(line);
            }
            return sb.toString();
        }
        return value == null || value == JSONObject.NULL ? "" : value.toString().trim();
    }

    /**
     * clone returns a separate array, so later writes to either side don't affect the other; null
     * stays null.
     */
    public static byte[] copyBytes(byte[] bytes) { return bytes == null ? null : bytes.clone(); }

    // The AES key of the session key string StringCrypto works with (64 hex chars -> 32 bytes).
    public static byte[] decodeSessionKey(String sessionKey) {
        // sessionKey must not be null; surrounding whitespace is trimmed before the hex is
        // decoded.
        return Api.hexToBytes(sessionKey.trim());
    }

    // The key-driven shuffle of StringCrypto's XOR layer: order[i] = the source index of output byte i.
    public static int[] buildPermutation(int length, byte[] key) {
        int[] order = new int[length];
        for (int i = 0; i < length; i++) order[i] = i;
        // A Fisher–Yates shuffle driven by the key: from the last position down, a 16-bit value
        // from two key bytes, XORed with i * 31, is reduced by floorMod to a swap partner in 0..i.
        // The same key and length always give the same order. With key {1, 2} and length 3: i = 2
        // gives r = 316, j = 1, order [0, 2, 1]; i = 1 gives r = 542, j = 0, order [2, 0, 1]. An
        // empty key makes the modulo throw once length exceeds 1, and lengths 0 and 1 return the
        // identity.
        for (int i = length - 1; i > 0; i--) {
            int r = ((key[i % key.length] & 0xff) << 8 | (key[(i * 7 + 3) % key.length] & 0xff)) ^ (i * 31);
            int j = Math.floorMod(r, i + 1);
            int t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
        return order;
    }

    // The key-store AES key that wraps the stored prefs key (SecureKeyStore, KeyVault); made when missing
    // and create is set, else null.
    public static javax.crypto.SecretKey getSecretKey(boolean create) throws java.security.KeyStoreException,
            java.security.cert.CertificateException, java.io.IOException, java.security.NoSuchAlgorithmException,
            java.security.UnrecoverableKeyException, java.security.NoSuchProviderException,
            java.security.InvalidAlgorithmParameterException {
        java.security.KeyStore keyStore = java.security.KeyStore.getInstance(SecureKeyStore.keyStoreType);
        // A KeyStore must be loaded before any query; null loads it with no stream and no
        // password.
        keyStore.load(null);
        if (keyStore.containsAlias(SecureKeyStore.keyAlias)) {
            // An existing key under the alias is returned whatever create says; getKey is given no
            // password.
            return (javax.crypto.SecretKey) keyStore.getKey(SecureKeyStore.keyAlias, null);
        }
        if (!create) return null;
        // A new 256-bit AES key for GCM with no padding, usable for both encrypting and
        // decrypting, is made by the key store type's own provider under the same alias.
        javax.crypto.KeyGenerator generator = javax.crypto.KeyGenerator.getInstance(
                android.security.keystore.KeyProperties.KEY_ALGORITHM_AES, SecureKeyStore.keyStoreType);
        generator.init(new android.security.keystore.KeyGenParameterSpec.Builder(SecureKeyStore.keyAlias,
                android.security.keystore.KeyProperties.PURPOSE_ENCRYPT | android.security.keystore.KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(android.security.keystore.KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(android.security.keystore.KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return generator.generateKey();
    }

    public static String encodeValue(String value) {
        try {
            // Form encoding turns spaces into "+" and other reserved bytes into percent escapes,
            // so "a b&c" gives "a+b%26c", and null encodes as "". Every Java platform supports
            // UTF-8, so the catch is not reached in practice.
            return java.net.URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String describeError(Context context, Exception error, int fallbackRes) {
        // Uses the exception's trimmed message; a null error, or a null or blank message, gives
        // the fallback string resource.
        String message = error == null ? null : error.getMessage();
        return message == null || message.trim().isEmpty() ? context.getString(fallbackRes) : message.trim();
    }

    // The scanner closes with the app's screen transition.
    public static void notifyScanned(Activity activity) {
        // overridePendingTransition only takes effect when called right after finish() or
        // startActivity(), so this must follow that call.
        if (shouldAnimate(activity)) activity.overridePendingTransition(R.anim.screen_pop_enter, R.anim.screen_pop_exit);
    }

    // --- services ---

    public static final String servicesPrefs = PrefKeys.fileName;
    /**
     * loadServiceConfigs and saveServiceConfigs both use this file and key, so the whole list is
     * stored as one JSON array string under one entry.
     */
    public static final String servicesKey = PrefKeys.servicesKey;

    // The service list stored by the last services sync (empty before the first one).
    public static ArrayList<ServiceConfigData> loadServiceConfigs(Context context) {
        ArrayList<ServiceConfigData> list = new ArrayList<>();
        try {
            // A missing entry reads as "[]", giving an empty list; elements that are not JSON
            // objects are skipped.
            JSONArray array = new JSONArray(context.getSharedPreferences(servicesPrefs, Context.MODE_PRIVATE).getString(servicesKey, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) list.add(ServiceConfigData.fromJson(o));
            }
        } catch (Exception ignored) {
        }
        // Any parse error, or an exception from ServiceConfigData.fromJson, stops the loop and
        // returns the entries read so far, since the list fills as it goes.
        return list;
    }

    public static void saveServiceConfigs(Context context, JSONArray services) {
        // Replaces the whole stored list. apply() updates the in-memory preferences at once and
        // writes to disk in the background, so an immediate loadServiceConfigs already sees the
        // new array.
        context.getSharedPreferences(servicesPrefs, Context.MODE_PRIVATE).edit().putString(servicesKey, services.toString()).apply();
    }

    public static ServiceParams toServiceParams(ServiceConfigData d) {
        // Builds a new ServiceParams on every call, so changing it never touches the stored list.
        // Tags are converted in order, and debug is set when the category contains "scanner",
        // case-sensitively; d.category must not be null.
        ServiceParams p = new ServiceParams();
        p.title = d.title;
        p.description = d.serviceName;
        for (FieldSpec spec : d.tags) p.headers.add(ServiceItem.from(spec));
        p.timeoutMillis = d.maxCount;
        p.maxAgeSeconds = d.minCount;
        p.verbose = d.template;
        p.debug = d.category.contains("scanner");
        return p;
    }

    public static ArrayList<ServiceParams> getServices(Context context) {
        ArrayList<ServiceParams> list = new ArrayList<>();
        // Reads and parses the preferences again on each call; the order follows the stored array.
        for (ServiceConfigData d : loadServiceConfigs(context)) list.add(toServiceParams(d));
        return list;
    }

    // The stored service with this id, or null.
    public static ServiceParams findServiceParams(Context context, String serviceId) {
        // Matches title against serviceId exactly and case-sensitively; with duplicates the first
        // stored entry wins, and a null serviceId never matches. Each call parses the stored list
        // again.
        for (ServiceConfigData d : loadServiceConfigs(context)) {
            if (d.title.equals(serviceId)) return toServiceParams(d);
        }
        return null;
    }

    public static ServiceParams loadParams(Context context, String serviceId) { return findServiceParams(context, serviceId); }

    public static ServiceParams loadServiceParams(Context context, String serviceId) { return findServiceParams(context, serviceId); }

    /**
     * Like the two aliases above, only reads the stored list through findServiceParams.
     */
    public static ServiceParams refreshService(Context context, String serviceId) { return findServiceParams(context, serviceId); }

    // The silver (width) and gold (height) price of a check before any option is picked: the base prices, as on
    // the check form, whose option weights change the price only once the user picks options.
    public static Size resolveSize(ArrayList fields, int silver, int gold) {
        // Negative prices are clamped to 0, so (-5, 20) gives Size(0, 20).
        return new Size(Math.max(0, silver), Math.max(0, gold));
    }

    // --- barcode geometry ---

    public static int round(float d) {
        // Rounds half away from zero: adding ±0.5 and then truncating gives 2.5 to 3 and -2.5 to
        // -3. Values past the int range saturate at its limits.
        return (int) (d + (d < 0.0f ? -0.5f : 0.5f));
    }

    public static float euclidean(float aX, float aY, float bX, float bY) {
        // Differences are squared in double before the square root, so large coordinates lose less
        // precision; (0, 0) to (3, 4) gives 5.
        double xDiff = aX - bX;
        double yDiff = aY - bY;
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    public static float floatDistance(float aX, float aY, float bX, float bY) { return euclidean(aX, aY, bX, bY); }

    public static float distance(float aX, float aY, float bX, float bY) { return euclidean(aX, aY, bX, bY); }

    /**
     * The ints are widened to float first, so coordinates above 2^24 can lose their last digits.
     */
    public static float distance(int aX, int aY, int bX, int bY) { return euclidean(aX, aY, bX, bY); }

    // RSS value of a set of element widths (maxWidth: widest element allowed; noNarrow: no element may be 1 wide).
    public static int patternValue(int[] widths, int maxWidth, boolean noNarrow) {
        // Ranks the width sequence among all sequences of the same length and total width n that
        // obey maxWidth and noNarrow. For each element but the last, every smaller trial width
        // adds the number of valid ways to fill the remaining elements. For {2, 1} with maxWidth 8
        // and noNarrow false: n = 3, and trial width 1 for the first element adds C(1, 0) = 1, so
        // the value is 1, while {1, 2} gives 0.
        int n = sum(widths);
        int val = 0;
        int narrowMask = 0;
        int elements = widths.length;
        for (int bar = 0; bar < elements - 1; bar++) {
            int elmWidth;
            // narrowMask keeps one bit per element, set while that element's trial width is 1 and
            // cleared once it grows. It is 0 only when no element so far is 1 wide, which is the
            // case in which the noNarrow correction is applied.
            for (elmWidth = 1, narrowMask |= 1 << bar; elmWidth < widths[bar]; elmWidth++, narrowMask &= ~(1 << bar)) {
                int subVal = combinations(n - elmWidth - 1, elements - bar - 2);
                if (noNarrow && narrowMask == 0 && n - elmWidth - (elements - bar - 1) >= elements - bar - 1) {
                    subVal -= combinations(n - elmWidth - (elements - bar), elements - bar - 2);
                }
                if (elements - bar - 1 > 1) {
                    int lessVal = 0;
                    // Subtracts fillings in which a later element would be wider than maxWidth,
                    // summed over each too-large width and multiplied by elements - 1 - bar, the
                    // number of elements still to place. With one element left, a single filling
                    // is dropped when that element would exceed maxWidth.
                    for (int mxw = n - elmWidth - (elements - bar - 2); mxw > maxWidth; mxw--) {
                        lessVal += combinations(n - elmWidth - mxw - 1, elements - bar - 3);
                    }
                    subVal -= lessVal * (elements - 1 - bar);
                } else if (n - elmWidth > maxWidth) {
                    subVal--;
                }
                val += subVal;
            }
            n -= elmWidth;
        }
        return val;
    }

    private static int combinations(int n, int r) {
        // Computes C(n, r) by multiplying from n down to max(r, n - r) + 1 and dividing by 1, 2,
        // ... along the way. A product of j consecutive integers is divisible by j!, so each
        // division is exact and the intermediates stay small. For C(5, 2): 5 / 1 = 5, then 5 * 4 /
        // 2 = 10.
        int maxDenom = n - r > r ? n - r : r;
        int minDenom = n - r > r ? r : n - r;
        int val = 1;
        int j = 1;
        for (int i = n; i > maxDenom; i--) {
            val *= i;
            if (j <= minDenom) {
                val /= j;
                j++;
            }
        }
        while (j <= minDenom) {
            val /= j;
            j++;
        }
        return val;
    }

    public static int sum(int[] values) {
        int total = 0;
        // A plain int total; overflow wraps around.
        for (int v : values) total += v;
        return total;
    }

    // Reads a dimX x dimY grid of modules from the image: each module's centre is mapped through the transform.
    public static BitMatrix sampleGrid(BitMatrix image, int dimX, int dimY, PerspectiveTransform transform) throws NotFoundException {
        BitMatrix grid = new BitMatrix(dimX, dimY);
        // Samples each module at its centre, x + 0.5 and y + 0.5 in grid space, mapped by the
        // projective transform: both numerators are divided by the shared denominator m13 gx + m23
        // gy + m33. With the identity transform, a 3 x 3 grid reads image pixels 0..2 on each
        // axis, since 0.5 truncates to 0.
        for (int y = 0; y < dimY; y++) {
            float gy = y + 0.5f;
            for (int x = 0; x < dimX; x++) {
                float gx = x + 0.5f;
                float denominator = transform.m13 * gx + transform.m23 * gy + transform.m33;
                float px = (transform.m11 * gx + transform.m21 * gy + transform.m31) / denominator;
                float py = (transform.m12 * gx + transform.m22 * gy + transform.m32) / denominator;
                // The int cast truncates toward zero, so -0.7 becomes 0, and only values above -2
                // and up to -1 give -1.
                int ix = (int) px;
                int iy = (int) py;
                // a point just off the edge is nudged back in; one further out means the grid is not in the image
                if (ix < -1 || ix > image.width || iy < -1 || iy > image.height) {
                    throw NotFoundException.getInstance();
                }
                ix = Math.max(0, Math.min(image.width - 1, ix));
                iy = Math.max(0, Math.min(image.height - 1, iy));
                if (image.get(ix, iy)) {
                    grid.set(x, y);
                }
            }
        }
        return grid;
    }
}
