/*
 * Builds the views for result cards: a card container, a numbered title row, a subtitle, detail
 * rows and tap-to-copy labels for a ScanRecord. Each builder creates fresh views on the stored
 * activity and returns them without attaching them, so the caller composes the card. createSummary
 * picks a short line of text from a longer result, with two fallbacks for blank or unmatched
 * input.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;

public final class ResultViewFactory {
    public static final String FALLBACK_TEXT;
    public static final String LABEL_PREFIX;
    public final Activity activity;

    static {
        byte[] data = new byte[0];
        StringFogImpl stringFogImpl = Decryptor.fogger;
        byte[] key = new byte[0];
        FALLBACK_TEXT = stringFogImpl.decrypt(data, key);
        LABEL_PREFIX = Decryptor.fogger.decrypt(new byte[0], new byte[0]);
    }

    public ResultViewFactory(Activity activity) {
        this.activity = activity;
    }

    /**
     * The text comes from a string template filled with label and value, and taps go to
     * EmailOrCopyClickListener with the same pair; the text color matches the icon tint passed to
     * applyIcon.
     */
    public final TextView createCopyLabel(String label, String value) {
        Activity activity = this.activity;
        TextView textView = new TextView(activity);
        textView.setText(activity.getString(R.string.history_label_tap_to_copy_template, label, value));
        textView.setTextSize(12.5f);
        textView.setTextColor(-13773633);
        textView.setTypeface(Typeface.MONOSPACE);
        textView.setClickable(true);
        textView.setPadding(0, UiHelper.dpToPx(activity, 4), 0, 0);
        UiHelper.applyIcon(textView, R.drawable.ic_el_copy, -13773633, 13, 6);
        textView.setOnClickListener(new EmailOrCopyClickListener(this, label, value));
        return textView;
    }

    public final LinearLayout createCard() {
        Activity activity = this.activity;
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int dpToPx = UiHelper.dpToPx(activity, 16);
        linearLayout.setPadding(dpToPx, UiHelper.dpToPx(activity, 14), dpToPx, UiHelper.dpToPx(activity, 14));
        // Full width with wrapped height; the bottom margin spaces stacked cards.
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, UiHelper.dpToPx(activity, 10));
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setBackgroundResource(R.drawable.elegant_card);
        linearLayout.setElevation(UiHelper.dpToPx(activity, 1));
        // Made clickable and focusable here, but no click listener is attached in this method.
        linearLayout.setClickable(true);
        linearLayout.setFocusable(true);
        return linearLayout;
    }

    public final TextView createDetailRow(String value) {
        Activity activity = this.activity;
        TextView textView = new TextView(activity);
        SpannableString spannableString = new SpannableString(LABEL_PREFIX + value);
        // Only the first four characters are muted; the combined text must have at least four
        // characters or setSpan throws IndexOutOfBoundsException.
        spannableString.setSpan(new ForegroundColorSpan(UiHelper.MUTED), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.setTextSize(14.0f);
        textView.setTextColor(UiHelper.TEXT);
        textView.setTypeface(Typeface.MONOSPACE);
        textView.setPadding(0, UiHelper.dpToPx(activity, 6), 0, 0);
        return textView;
    }

    public final LinearLayout createDetails(ScanRecord scanRecord) {
        Activity activity = this.activity;
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(0, UiHelper.dpToPx(activity, 8), 0, 0);
        // Fields are tested with isEmpty, so transaction and batch must not be null; a record with
        // both empty yields an empty padded layout.
        if (!scanRecord.transaction.isEmpty()) {
            linearLayout.addView(createCopyLabel(activity.getString(R.string.history_label_transaction_short), scanRecord.transaction));
        }
        if (!scanRecord.batch.isEmpty()) {
            linearLayout.addView(createCopyLabel(activity.getString(R.string.history_label_batch_short), scanRecord.batch));
        }
        return linearLayout;
    }

    public final TextView createSubtitle(String text) {
        Activity activity = this.activity;
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(13.5f);
        textView.setTextColor(UiHelper.TEXT);
        // Text over two lines is cut with an ellipsis at the end.
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(0, UiHelper.dpToPx(activity, 3), 0, 0);
        return textView;
    }

    public final LinearLayout createRow(int number, String title) {
        Activity activity = this.activity;
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView textView = new TextView(activity);
        textView.setText(String.valueOf(number));
        textView.setTextSize(13.0f);
        textView.setTypeface(null, Typeface.BOLD);
        // The badge text and its rounded background both derive from the color used for copy
        // labels, the background through withAlpha with 0.18.
        textView.setTextColor(-13773633);
        textView.setGravity(Gravity.CENTER);
        textView.setMinWidth(UiHelper.dpToPx(activity, 30));
        int dpToPx = UiHelper.dpToPx(activity, 8);
        int dpToPxSmall = UiHelper.dpToPx(activity, 3);
        textView.setPadding(dpToPx, dpToPxSmall, dpToPx, dpToPxSmall);
        textView.setBackground(UiHelper.roundedBackground(activity, UiHelper.withAlpha(-13773633, 0.18f), 999));
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginEnd(UiHelper.dpToPx(activity, 10));
        linearLayout.addView(textView, layoutParams);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(16.0f);
        titleView.setTextColor(UiHelper.TEXT);
        titleView.setTypeface(null, Typeface.BOLD);
        // Width 0 with weight 1 lets the title fill the width left after the badge.
        linearLayout.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        return linearLayout;
    }

    public final String createSummary(String text) {
        // Blank input, including whitespace only, returns FALLBACK_TEXT; null would throw.
        if (text.trim().isEmpty()) {
            return FALLBACK_TEXT;
        }
        // split treats the separator as a regular expression; the first pass returns the first
        // trimmed part that starts with the marker tested below, whatever its length.
        String[] parts = text.split(Decryptor.fogger.decrypt(new byte[0], new byte[0]));
        for (String part : parts) {
            String trim = part.trim();
            if (trim.startsWith(Decryptor.fogger.decrypt(new byte[0], new byte[0]))) {
                return trim;
            }
        }
        // The second pass takes the first non-empty part that does not fully match the pattern,
        // since String.matches needs a whole-string match; a 100-character part is cut to its
        // first 88 characters plus the suffix, while 88 or fewer are returned as is.
        for (String part : parts) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty() && !trimmed.matches(Decryptor.fogger.decrypt(new byte[0], new byte[0]))) {
                return trimmed.length() > 88
                        ? trimmed.substring(0, 88) + Decryptor.fogger.decrypt(new byte[0], new byte[0])
                        : trimmed;
            }
        }
        // Reached only when every part is empty or matches the pattern.
        return this.activity.getString(R.string.history_scan_completed_fallback);
    }
}
