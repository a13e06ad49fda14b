/*
 * Redraws a result's main text for the current expanded state and records in the shared
 * imageLines[0] how many lines were kept clear for the thumbnail; ToggleClickListener reads that
 * value right after run returns.
 */
package app.ui;

import android.text.SpannableStringBuilder;
import android.widget.ImageView;
import android.widget.TextView;

public final class UpdateTextRunnable implements Runnable {
    public final SpannableStringBuilder fullText;
    public final ImageView imgPreview;
    public final TextView mainText;
    public final boolean[] expanded;
    public final String highlightQuery;
    public final SpannableStringBuilder expandedText;
    public final int[] imageLines;
    public final DialogViewHelper owner;

    public UpdateTextRunnable(final DialogViewHelper owner, final ImageView imgPreview, final boolean[] expanded, final int[] imageLines, final ZeroWidthCopyTextView mainText, final SpannableStringBuilder fullText, final String highlightQuery, final SpannableStringBuilder expandedText) {
        super();
        this.owner = owner;
        this.imgPreview = imgPreview;
        this.expanded = expanded;
        this.imageLines = imageLines;
        this.mainText = mainText;
        this.fullText = fullText;
        this.highlightQuery = highlightQuery;
        this.expandedText = expandedText;
    }

    @Override
    public final void run() {
        // Expanded with a thumbnail: expandedText is copied so inserted wrap points never pile up
        // across runs, and the copy gets wrap points, then TextFormatter.format, then search
        // highlighting. Otherwise fullText is shown and imageLines[0] is set to 0, which keeps the
        // thumbnail hidden.
        if (this.imgPreview != null && this.expanded[0]) {
            final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(this.expandedText);
            this.imageLines[0] = ((ResultViewBuilder) this.owner.content).insertWrapPoints(spannableStringBuilder);
            final ResultViewBuilder viewBuilder = (ResultViewBuilder) this.owner.content;
            TextFormatter.format(viewBuilder.activity, spannableStringBuilder, new ColorContrastHelper());
            ResultViewBuilder.highlightMatches(this.mainText, spannableStringBuilder, this.highlightQuery);
        }
        else {
            this.imageLines[0] = 0;
            ResultViewBuilder.highlightMatches(this.mainText, this.fullText, this.highlightQuery);
        }
    }
}
