/*
 * Holds one result card's formatted text and text view, plus its optional image view and toggle
 * button. refreshRow cuts the shown text while expanded is false.
 */
package app.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/** One result card of a MessageListPresenter. */
public final class MessageRow {
    public final FormattedResult result;
    public final TextView textView;
    public ImageView imageView;
    public Button toggle;
    public boolean expanded;

    public MessageRow(FormattedResult result, TextView textView) {
        this.result = result;
        this.textView = textView;
    }
}
