/*
 * A TextView whose copy and cut actions let the platform fill the clipboard first. The first clip
 * item is then rewritten as plain text without zero-width spaces, but only when that removes
 * something.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

public final class PlainCopyTextView extends TextView {
    public PlainCopyTextView(Context context) { super(context); }

    @Override
    public final boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.copy || id == android.R.id.cut) {
            // If the platform action fails, the clipboard is left alone and false is reported.
            if (!super.onTextContextMenuItem(id)) return false;
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm == null) return true;
            ClipData clip = cm.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence text = clip.getItemAt(0).coerceToText(getContext());
                // Strip zero-width spaces from the copied text
                String plain = text == null ? "" : text.toString().replace(String.valueOf('\u200b'), "");
                // Rewriting only when a character was removed keeps clips without zero-width
                // spaces in their original form.
                if (!plain.contentEquals(text)) {
                    cm.setPrimaryClip(ClipData.newPlainText("result", plain));
                }
            }
            return true;
        }
        // Every other menu item goes straight to the platform.
        return super.onTextContextMenuItem(id);
    }
}
