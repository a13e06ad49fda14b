/*
 * Builds the views of one scan result: a vertical card, a count chip, a monospace selectable
 * detail text and a thumbnail, plus static helpers that colour a header line and highlight search
 * matches. extractCode turns result text into an image source, first through a bundled asset that
 * must appear in the app's asset listing and otherwise through a link found in the text.
 * insertWrapPoints and limitImageHeight share the 11sp monospace metrics and the extra 8dp line
 * spacing that createDetailText sets, so the lines kept clear beside the thumbnail match the
 * height the thumbnail may take. The activity supplies context and display metrics, and
 * ToggleClickListener queues image loads on the executor held here.
 */
package app.ui;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;
import com.alnoren.checker.core.auth.n;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ResultViewBuilder {

    /**
     * Set once in the static block from FogHolder.fog and placed at the start of every header that
     * buildHeader builds.
     */
    public static final String labelPrefix;
    public final Activity activity;
    /**
     * May be null; extractCode then returns null without looking at the text.
     */
    public final ImageUrlUtils scanContext;
    public final ExecutorService executor;
    public final Handler handler;

    static {
        byte[] data = {};
        labelPrefix = FogHolder.fog.decrypt(data, new byte[]{});
    }

    public ResultViewBuilder(Activity activity, ImageUrlUtils scanContext, ExecutorService executor, Handler handler) {
        super();
        this.activity = activity;
        this.scanContext = scanContext;
        this.executor = executor;
        this.handler = handler;
    }

    /**
     * Builds a two-colour line: labelPrefix in the given color, then a second fixed string and the
     * value (empty when null) plus a newline in UiHelper.TEXT. The second span starts at the
     * length measured after the prefix, so the two spans never overlap, and
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps them from spreading onto text appended later.
     */
    public static SpannableStringBuilder buildHeader(int color, String value) {
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(labelPrefix);
        str.setSpan(new ForegroundColorSpan(color), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = str.length();
        byte[] data = {};
        str.append(FogHolder.fog.decrypt(data, new byte[]{}));
        str.append(value != null ? value : "").append("\n");
        str.setSpan(new ForegroundColorSpan(UiHelper.TEXT), start, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    /**
     * Works on a copy so the caller's builder gets no highlight spans, then shows the copy in
     * view. Each match gets the accent background, a contrasting text colour and bold. The text is
     * lower-cased with Locale.ROOT before searching, while the query is used as given. The search
     * resumes at the end of the previous match, so matches never overlap: query "aa" in "aaaa"
     * marks 0–2 and 2–4. A null or empty query just shows the text.
     */
    public static void highlightMatches(TextView view, SpannableStringBuilder text, String query) {
        SpannableStringBuilder str = new SpannableStringBuilder(text);
        if (query != null && !query.isEmpty() && !query.isEmpty()) {
            String lowerStr = str.toString().toLowerCase(Locale.ROOT);
            int bg = UiHelper.accentColor;
            int fg = ColorContrastHelper.contrastingTextColor(bg);
            int fromIndex = 0;
            while (true) {
                int match = lowerStr.indexOf(query, fromIndex);
                if (match >= 0) {
                    fromIndex = match + query.length();
                    str.setSpan(new BackgroundColorSpan(bg), match, fromIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(new ForegroundColorSpan(fg), match, fromIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(new StyleSpan(Typeface.BOLD), match, fromIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    break;
                }
            }
        }
        view.setText(str);
        // LinkMovementMethod makes link spans in the shown text respond to taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Small pill label showing a fixed prefix followed by the number. A radius of 999 keeps the
     * ends fully round at any height, and the fill is the accent colour at 18% alpha so the
     * accent-coloured text on it stays readable.
     */
    public final TextView createCountChip(int temp) {
        TextView tView = new TextView(this.activity);
        byte[] data = {72};
        tView.setText(FogHolder.fog.decrypt(data, new byte[]{}) + temp);
        tView.setTextSize(11.0f);
        tView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        tView.setTextColor(UiHelper.accentColor);
        int dp8 = UiHelper.dp(this.activity, 8);
        int dp2 = UiHelper.dp(this.activity, 2);
        tView.setPadding(dp8, dp2, dp8, dp2);
        tView.setBackground(UiHelper.roundedBackground(this.activity, UiHelper.withAlpha(UiHelper.accentColor, 0.18f), 999));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START;
        params.bottomMargin = UiHelper.dp(this.activity, 4);
        tView.setLayoutParams(params);
        return tView;
    }

    /**
     * Vertical container for one result with 12dp side and 10dp top and bottom padding;
     * insertWrapPoints subtracts exactly these 12dp sides from the screen width. The tag is a
     * fixed string from FogHolder.fog.
     */
    public final LinearLayout createCard() {
        LinearLayout lLayout = new LinearLayout(this.activity);
        lLayout.setOrientation(LinearLayout.VERTICAL);
        lLayout.setGravity(Gravity.TOP);
        lLayout.setPadding(UiHelper.dp(this.activity, 12), UiHelper.dp(this.activity, 10), UiHelper.dp(this.activity, 12), UiHelper.dp(this.activity, 10));
        lLayout.setBackgroundResource(R.drawable.elegant_result_card);
        byte[] data = {};
        lLayout.setTag(FogHolder.fog.decrypt(data, new byte[]{}));
        return lLayout;
    }

    /**
     * Thumbnail showing a gallery placeholder until a real image is set. tagText is a line count:
     * above zero the view gets FrameLayout params pinned top-end beside the text, otherwise
     * LinearLayout params that place it below with a 6dp top margin, so the parent must be of the
     * matching layout type. Width is fixed at 64dp and the height is capped by limitImageHeight
     * with the same count.
     */
    public final ImageView createImageView(int tagText) {
        ImageView iView = new ImageView(this.activity);
        iView.setAdjustViewBounds(true);
        iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iView.setBackgroundResource(R.drawable.elegant_image_frame);
        int dp1 = UiHelper.dp(this.activity, 1);
        iView.setPadding(dp1, dp1, dp1, dp1);
        limitImageHeight(iView, tagText);
        iView.setContentDescription(this.activity.getString(R.string.dyn_content_desc_scan_result_image));
        iView.setImageResource(android.R.drawable.ic_menu_gallery);
        ViewGroup.MarginLayoutParams lp;
        if (tagText > 0) {
            FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(UiHelper.dp(this.activity, 64), FrameLayout.LayoutParams.WRAP_CONTENT);
            fParams.gravity = Gravity.TOP | Gravity.END;
            fParams.topMargin = UiHelper.dp(this.activity, 2);
            lp = fParams;
        } else {
            LinearLayout.LayoutParams lParamsimg = new LinearLayout.LayoutParams(UiHelper.dp(this.activity, 64), LinearLayout.LayoutParams.WRAP_CONTENT);
            lParamsimg.topMargin = UiHelper.dp(this.activity, 6);
            lp = lParamsimg;
        }
        iView.setLayoutParams(lp);
        iView.setOnClickListener(new TwoTargetClickListener(this, iView, 4));
        return iView;
    }

    /**
     * Detail text in 11sp monospace with 8dp extra line spacing; limitImageHeight and
     * insertWrapPoints measure with exactly these values, so a change here needs the same change
     * there. The text is selectable and links use linkColor.
     */
    public final ZeroWidthCopyTextView createDetailText(int linkColor) {
        ZeroWidthCopyTextView zeroWidthCopyTextView = new ZeroWidthCopyTextView(this.activity);
        zeroWidthCopyTextView.setTextSize(11.0f);
        zeroWidthCopyTextView.setTypeface(Typeface.MONOSPACE);
        zeroWidthCopyTextView.setTextColor(UiHelper.TEXT);
        zeroWidthCopyTextView.setLineSpacing(UiHelper.dp(this.activity, 8), 1.0f);
        zeroWidthCopyTextView.setTextIsSelectable(true);
        zeroWidthCopyTextView.setLinkTextColor(linkColor);
        return zeroWidthCopyTextView;
    }

    // Returns a bundled asset path for a recognised name, otherwise the link found in the text
    public final String extractCode(String str) {
        ImageUrlUtils scanContext = this.scanContext;
        String result = null;
        // Without a scanContext nothing is examined and null is returned, since result is never
        // reassigned.
        if (scanContext != null) {
            Pattern namePattern = NameRegistry.pattern;
            String upper = str.toUpperCase(Locale.US);
            Pattern[] compiled = NameRegistry.patterns;
            // The alias patterns are compiled on first use and stored in NameRegistry.patterns,
            // one per entry of NameRegistry.emptyAliases and in the same order, so compiled[i]
            // pairs with emptyAliases[i]. Pattern.quote makes each alias match literally.
            if (compiled == null) {
                int len = NameRegistry.emptyAliases.length;
                compiled = new Pattern[len];
                for (int i = 0; i < len; i++) {
                    byte[] prefixData = {46, 121};
                    StringFogImpl fog = FogHolder.fog;
                    compiled[i] = Pattern.compile(fog.decrypt(prefixData, new byte[]{})
                            + Pattern.quote(NameRegistry.emptyAliases[i])
                            + fog.decrypt(new byte[]{}, new byte[]{}));
                }
                NameRegistry.patterns = compiled;
            }
            String alias = null;
            // Every alias is tested and the loop never stops early, so when several match, the
            // last one in emptyAliases wins. Matching runs on the upper-cased text.
            for (int i = 0; i < NameRegistry.emptyAliases.length; i++) {
                String candidate = NameRegistry.emptyAliases[i];
                byte[] data = {};
                if (upper.contains(FogHolder.fog.decrypt(data, new byte[]{}) + candidate)
                        || compiled[i].matcher(upper).find()) {
                    alias = candidate;
                }
            }
            Matcher m;
            String assetPath;
            // The name is read through group 1 of NameRegistry.pattern on the original text, not
            // the upper-cased copy.
            if (alias != null && (m = namePattern.matcher(str)).find()) {
                HashMap map = NameRegistry.entries;
                StringBuilder key = new StringBuilder().append(alias).append("");
                String input = m.group(1).trim();
                // The name is cut at the earliest occurrence of any entry of
                // NameRegistry.emptyNames: with one stop string at index 7 and another at 4,
                // cutPos becomes 4 and only the first four characters stay.
                int cutPos = input.length();
                for (String stop : NameRegistry.emptyNames) {
                    int pos = input.indexOf(stop);
                    if (pos >= 0 && pos < cutPos) {
                        cutPos = pos;
                    }
                }
                // The lookup key is the alias followed by the trimmed, lower-cased name; a missing
                // key gives null and falls through to the link search.
                assetPath = (String) map.get(key.append(input.substring(0, cutPos).trim().toLowerCase(Locale.US))
                        .toString());
            } else {
                assetPath = null;
            }

            boolean assetExists = false;
            if (assetPath != null && scanContext.appContext != null) {
                Set cache = ImageUrlUtils.hostCache;
                // Double-checked lazy load: hostCache is read, then read again under the class
                // lock, so only one thread lists the assets. The folder is hostPrefix minus its
                // last character. A failed or null listing leaves hostCache unset, so a later call
                // tries again while this call treats the asset as missing.
                if (cache == null) {
                    synchronized (ImageUrlUtils.class) {
                        cache = ImageUrlUtils.hostCache;
                        if (cache == null) {
                            try {
                                AssetManager assets = scanContext.appContext.getAssets();
                                String prefix = ImageUrlUtils.hostPrefix;
                                String[] list = assets.list(prefix.substring(0, prefix.length() - 1));
                                if (list != null) {
                                    cache = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(list)));
                                } else {
                                    cache = null;
                                }
                            } catch (Exception ignored) {
                                cache = null;
                            }
                            if (cache != null) {
                                ImageUrlUtils.hostCache = cache;
                            }
                        }
                    }
                }
                if (cache != null) {
                    // The listing holds bare file names, so the hostPrefix part of assetPath is
                    // cut off before the check; this relies on assetPath beginning with
                    // hostPrefix.
                    assetExists = cache.contains(assetPath.substring(ImageUrlUtils.hostPrefix.length()));
                }
            }
            if (assetExists) {
                return assetPath;
            }

            // Blank text cannot hold a link, so null is returned.
            if (str.trim().isEmpty()) {
                return result;
            }
            Matcher source = ImageUrlUtils.sourcePattern.matcher(str);
            if (!source.find()) {
                return result;
            }
            String img = source.group(1);
            String url = null;
            if (img != null) {
                String trimmed = img.trim();
                // Drop trailing punctuation from the link
                while (true) {
                    byte[] suffixData = {-25};
                    StringFogImpl fog = FogHolder.fog;
                    if (!trimmed.endsWith(fog.decrypt(suffixData, new byte[]{}))
                            && !trimmed.endsWith(fog.decrypt(new byte[]{}, new byte[]{}))
                            && !trimmed.endsWith(fog.decrypt(new byte[]{}, new byte[]{}))
                            && !trimmed.endsWith(fog.decrypt(new byte[]{}, new byte[]{}))) {
                        break;
                    }
                    trimmed = trimmed.substring(0, trimmed.length() - 1);
                }
                // If stripping leaves nothing, url stays null and null is returned.
                if (!trimmed.isEmpty()) {
                    url = trimmed;
                }
            }
            // A link starting with the marker string gets the joining string and the value of
            // n.b(14) put in front. If that call throws or gives null or an empty string, the
            // method returns null rather than a partial link.
            if (url != null) {
                byte[] markerData = {42};
                if (url.startsWith(FogHolder.fog.decrypt(markerData, new byte[]{}))) {
                    String base = "";
                    try {
                        base = n.b(14);
                    } catch (Throwable ignored) {
                    }
                    if (base == null || base.isEmpty()) {
                        return result;
                    }
                    byte[] joinData = {};
                    url = FogHolder.fog.decrypt(joinData, new byte[]{}) + base + url;
                }
            }
            return url;
        }
        return result;
    }

    /**
     * Caps height at 84dp, or with lines > 0 at that many text lines if smaller, each line being
     * the font spacing of 11sp monospace plus the 8dp extra spacing from createDetailText. Example
     * at density 2 with a font spacing of 26px: one line allows 16+26=42px, two allow 84px, four
     * allow 168px, the same as the 84dp cap. scaledDensity includes the user's font scale, so the
     * line height follows it.
     */
    public final void limitImageHeight(ImageView view, int lines) {
        int maxHeight = UiHelper.dp(this.activity, 84);
        if (lines > 0) {
            TextPaint paint = new TextPaint();
            paint.setTypeface(Typeface.MONOSPACE);
            paint.setTextSize(this.activity.getResources().getDisplayMetrics().scaledDensity * 11.0f);
            int lineHeight = Math.round(paint.getFontSpacing());
            maxHeight = Math.min(maxHeight, (UiHelper.dp(this.activity, 8) + lineHeight) * lines);
        }
        view.setMaxHeight(maxHeight);
    }

    // Reserves room for the thumbnail at the end of up to four leading lines
    public final int insertWrapPoints(SpannableStringBuilder text) {
        TextFormatter.dedupeLines(text);
        int minWidth = UiHelper.dp(this.activity, 72);
        TextPaint paint = new TextPaint();
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(this.activity.getResources().getDisplayMetrics().scaledDensity * 11.0f);
        // Usable width is the screen width less the card's 12dp padding on each side; minWidth is
        // the 72dp left free at the end of each reserved line.
        int containerWidth = this.activity.getResources().getDisplayMetrics().widthPixels - UiHelper.dp(this.activity, 24);
        int count = 0;
        if (minWidth > 0 && containerWidth > minWidth) {
            int end;
            // Each pass handles one line, from found to the next newline, for at most four lines.
            // After a zero-width space is inserted at end, index end+1 holds the newline, so the
            // next line starts at end+2. The count is returned at an empty line, at a line too
            // wide to leave minWidth free, or at the end of the text. Example: with containerWidth
            // 1032px and minWidth 144px, an 800px line fits (944 ≤ 1032) and a 900px line stops
            // the loop (1044).
            for (int found = 0; count < 4 && found <= text.length(); found = end + 2) {
                end = found;
                while (end < text.length() && text.charAt(end) != '\n') {
                    end++;
                }
                if (end <= found
                        || paint.measureText(text.subSequence(found, end).toString()) + minWidth > containerWidth) {
                    return count;
                }
                // The FixedWidthSpan of minWidth sits on an inserted zero-width space at the line
                // end, so the marker adds no visible character. The returned count becomes
                // imageLines[0] in UpdateTextRunnable and from there the limit in
                // limitImageHeight.
                text.insert(end, String.valueOf('\u200b'));
                int next = end + 1;
                text.setSpan(new FixedWidthSpan(minWidth), end, next, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                count++;
                if (next >= text.length()) {
                    return count;
                }
            }
        }
        return count;
    }

}
