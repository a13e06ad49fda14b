/*
 * Holds the views and text buffers of one expandable list row. The row's kind-0 click handler
 * flips expanded in place, re-renders the row, and shows or hides icon to match it.
 */
package app.ui;

import android.text.SpannableStringBuilder;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/** Views and expanded state of one expandable list row. */
public final class ExpandableItemView {
    public SpannableStringBuilder headline;
    public SpannableStringBuilder body;
    /**
     * Declared as a TextView, but the constructor only accepts a PlainCopyTextView.
     */
    public final TextView label;
    public final ImageView icon;
    public final Button actionButton;
    /**
     * Starts false and is only toggled, never set directly, by the click handler.
     */
    public boolean expanded;
    public SpannableStringBuilder text;
    public SpannableStringBuilder pendingChunk;
    public boolean complete;
    public android.view.View progressView;

    public ExpandableItemView(PlainCopyTextView label, ImageView icon,
                              SpannableStringBuilder headline,
                              SpannableStringBuilder body, Button actionButton) {
        this.label = label;
        this.icon = icon;
        this.headline = headline;
        this.body = body;
        this.actionButton = actionButton;
        if (body != null) {
            String t = body.toString().replace(String.valueOf('\u200B'), "");
        }
    }
}
