/*
 * A Runnable that puts result text into a TextView and highlights occurrences of label. When an
 * image view is present and showFlags[0] is set, it wraps and formats a copy of the styled text
 * and reports the new content height through resultHolder[0]. Otherwise it shows the plain text
 * and reports 0.
 */
package app.ui;

import android.text.SpannableStringBuilder;
import android.widget.ImageView;
import android.widget.TextView;

public final class ResultRenderer implements Runnable {
    public final StatusPanel owner;
    public final ImageView imageView;
    public final boolean[] showFlags;
    public final int[] resultHolder;
    public final TextView textView;
    public final SpannableStringBuilder plainText;
    public final String label;
    public final SpannableStringBuilder styledText;

    /**
     * The arrays are stored by reference, so writes to resultHolder[0] are visible to whoever
     * built this runner.
     */
    public ResultRenderer(StatusPanel owner, ImageView imageView, boolean[] showFlags,
                   int[] resultHolder, ResultTextView textView,
                   SpannableStringBuilder plainText, String label,
                   SpannableStringBuilder styledText) {
        this.owner = owner;
        this.imageView = imageView;
        this.showFlags = showFlags;
        this.resultHolder = resultHolder;
        this.textView = textView;
        this.plainText = plainText;
        this.label = label;
        this.styledText = styledText;
    }

    @Override
    public final void run() {
        StatusPanel outer = this.owner;
        ImageView imageView = this.imageView;
        boolean[] showFlags = this.showFlags;
        int[] resultHolder = this.resultHolder;
        TextView textView = this.textView;
        android.text.SpannableStringBuilder plainText = this.plainText;
        String label = this.label;
        android.text.SpannableStringBuilder styledText = this.styledText;

        if (imageView != null && showFlags[0]) {
            // Wrapping and formatting work on a copy, so styledText stays unchanged if the runner
            // is executed again.
            SpannableStringBuilder resultText = new SpannableStringBuilder(styledText);
            int newContentHeight = ((ResultDisplay) outer.host).wrapLongLines(resultText);
            resultHolder[0] = newContentHeight;
            ResultDisplay display = (ResultDisplay) outer.host;
            ColorContrastHelper listener = new ColorContrastHelper();
            TextFormatter.format(display.context, resultText, listener);
            ResultDisplay.highlightMatches(textView, resultText, label);
        } else {
            // A height of 0 tells the holder's owner that no styled content was laid out.
            resultHolder[0] = 0;
            ResultDisplay.highlightMatches(textView, plainText, label);
        }
    }
}
