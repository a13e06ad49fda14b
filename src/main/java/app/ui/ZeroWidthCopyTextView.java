/*
 * TextView whose copy and cut actions remove every char 8203 (the Unicode zero-width space) from
 * the clipboard text after the platform has placed it there; other menu actions go straight to the
 * superclass.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

public final class ZeroWidthCopyTextView extends TextView {
    public ZeroWidthCopyTextView(Context context) {
        super(context);
    }

    @Override
    public final boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.copy || id == android.R.id.cut) {
            // The clipboard is read only after the superclass succeeds, and a false result returns
            // at once, leaving it untouched.
            if (!super.onTextContextMenuItem(id)) return false;
            ClipboardManager clipboard =
                    (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null && clip.getItemCount() != 0) {
                    CharSequence text = clip.getItemAt(0).coerceToText(getContext());
                    String clean = text == null ? "" : text.toString().replace(String.valueOf((char) 8203), "");
                    // The clip is replaced by plain text labelled result only when removing
                    // characters changed it.
                    if (!clean.contentEquals(text)) {
                        clipboard.setPrimaryClip(ClipData.newPlainText("result", clean));
                    }
                }
            }
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}
