/*
 * Builds share UI pieces: a styled Button whose text colour and background depend on whether it is
 * primary, and a helper that appends the app's name as a footer. Two string constants are decoded
 * once at class load through the shared decoder held by LoadImeiFromPreferences.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.Button;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;

/** Share/copy helpers: button factory and app-name footer. */
public abstract class ShareButtons {
    public static final String clipLabel;
    public static final String mimeType;

    static {
        StringFogImpl fog = LoadImeiFromPreferences.fog;
        clipLabel = fog.decrypt(new byte[]{}, new byte[]{});
        mimeType = fog.decrypt(new byte[]{}, new byte[]{});
    }

    // builds a 14sp bold button, accent-styled when primary
    public static Button createButton(Activity ctx, String text, int gapAbovePx, ColorContrastHelper fillTintHelper, boolean isPrimary) {
        Button btn = new Button(ctx);
        btn.setText(text);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setAllCaps(false);
        btn.setTextSize(14);
        btn.setStateListAnimator(null);
        int textColor;
        // Primary buttons use the accent background, so the text colour is derived from the accent
        // to stay readable; other buttons use the theme text colour.
        if (isPrimary) textColor = ColorContrastHelper.contrastingTextColor(UiHelper.accentColor);
        else           textColor = UiHelper.textColor;
        btn.setTextColor(textColor);
        btn.setBackgroundResource(isPrimary ? R.drawable.elegant_btn_accent : R.drawable.elegant_btn_soft);
        int hPad = UiHelper.dpToPx(ctx, 14);
        btn.setPadding(hPad, 0, hPad, 0);
        UiHelper.applyLayout(btn, gapAbovePx, textColor, 16, 8);
        return btn;
    }

    public static String withAppName(Activity context, String content) {
        String appName = context.getString(R.string.app_name);
        // Trimming first means content that ends in the app name followed by whitespace is
        // returned unchanged, so the name is not appended twice.
        if (content != null && content.trim().endsWith(appName)) {
            return content;
        }
        return content + "\n\n" + appName;
    }

}
