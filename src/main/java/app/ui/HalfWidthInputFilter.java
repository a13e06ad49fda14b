package app.ui;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Converts characters that need conversion as they are typed or pasted.
 */
public final class HalfWidthInputFilter implements InputFilter {

    /** Adds this filter to the EditText unless one is already installed. */
    public static void install(EditText editText) {
        if (editText == null) {
            return;
        }
        InputFilter[] existing = editText.getFilters();
        if (existing == null) {
            existing = new InputFilter[0];
        }
        for (InputFilter existingFilter : existing) {
            if (existingFilter instanceof HalfWidthInputFilter) {
                return;
            }
        }
        InputFilter[] merged = new InputFilter[existing.length + 1];
        System.arraycopy(existing, 0, merged, 0, existing.length);
        merged[existing.length] = new HalfWidthInputFilter();
        editText.setFilters(merged);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int destStart, int destEnd) {
        // Find first character that needs conversion (fast path)
        int firstConvert = -1;
        for (int i = start; i < end; i++) {
            if (UiHelper.needsConversion(source.charAt(i))) {
                firstConvert = i;
                break;
            }
        }
        if (firstConvert < 0) {
            return null;
        }
        // Go through only when there is a character that needs conversion (slow path)
        if (source instanceof Spanned) {
            SpannableStringBuilder sb = new SpannableStringBuilder(source, start, end);
            for (int i = firstConvert - start; i < sb.length(); i++) {
                char c = sb.charAt(i);
                if (UiHelper.needsConversion(c)) {
                    sb.replace(i, i + 1, String.valueOf(UiHelper.convertChar(c)));
                }
            }
            return sb;
        }
        return UiHelper.normalizeInput(source.subSequence(start, end).toString());
    }
}
