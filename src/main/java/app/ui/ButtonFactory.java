/*
 * Builds the app's styled buttons and finishes text for sharing; its two constants supply the
 * clipboard label and the share MIME type that ActionClickListener reads.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.Button;

import com.alnoren.checker.R;

public abstract class ButtonFactory {
    public static final String clipLabel = Decryptor.fogger.decrypt(new byte[] {}, new byte[] {});
    public static final String shareMimeType = Decryptor.fogger.decrypt(new byte[] {}, new byte[] {});

    /**
     * A producer button gets the accent background with a text color picked to contrast with the
     * accent colour; any other gets the soft background and muted text. Padding is 14dp left and
     * right and zero above and below, and applyLayout receives the same text color.
     */
    public static Button createButton(Activity activity, String label, int width, ColorContrastHelper screenProfile, boolean producer) { Button button = new Button(activity); button.setText(UiHelper.toDisplayText(label)); button.setTypeface(null, Typeface.BOLD); button.setAllCaps(false); button.setTextSize(14f); button.setStateListAnimator(null); int textColor = producer ? ColorContrastHelper.contrastingTextColor(UiHelper.accentColor) : UiHelper.mutedColor; button.setTextColor(textColor); button.setBackgroundResource(producer ? R.drawable.elegant_btn_accent : R.drawable.elegant_btn_soft); int pad = UiHelper.dpToPx(activity, 14); button.setPadding(pad, 0, pad, 0); UiHelper.applyLayout(button, width, textColor, 16, 8); return button; }

    /**
     * The app name is added after a blank line unless the trimmed text already ends with it, so
     * running the text through twice adds it once; for example "Done" becomes "Done", a blank
     * line, then the app name.
     */
    public static String appendAppName(Activity activity, String text) { String appName = activity.getString(R.string.app_name); if (text != null && text.trim().endsWith(appName)) return text; return text + "\n\n" + appName; }
}
