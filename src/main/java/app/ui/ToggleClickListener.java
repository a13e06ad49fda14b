/*
 * Handles the more/less button of one result. It flips the shared expanded flag, relabels the
 * button, runs the text redraw that sets imageLines[0], and only then decides whether the
 * thumbnail shows. expanded and imageLines are one-element arrays shared with UpdateTextRunnable,
 * so both objects see the same state. When the thumbnail shows and a URL exists, its height is
 * capped to the reserved lines and a DispatchTask is queued on the builder's executor.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnoren.checker.R;

public final class ToggleClickListener implements View.OnClickListener {
    public final Runnable updateText;
    public final boolean[] expanded;
    public final TextView toggleBtn;
    public final String imageUrl;
    public final int[] imageLines;
    public final ImageView imgPreview;
    public final DialogViewHelper owner;

    public ToggleClickListener(final DialogViewHelper owner, final boolean[] expanded, final Button toggleBtn, final UpdateTextRunnable updateText, final int[] imageLines, final ImageView imgPreview, final String imageUrl) {
        super();
        this.owner = owner;
        this.expanded = expanded;
        this.toggleBtn = toggleBtn;
        this.updateText = updateText;
        this.imageLines = imageLines;
        this.imgPreview = imgPreview;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void onClick(final View view) {
        this.expanded[0] = !this.expanded[0];
        this.toggleBtn.setText(((Activity) this.owner.owner).getString(this.expanded[0] ? R.string.dyn_default_less_label : R.string.dyn_default_more_label));
        // Must run before imageLines[0] is read, because the redraw is what sets it, and sets it
        // to 0 when collapsed.
        this.updateText.run();
        final boolean nowExpanded = this.expanded[0];
        final boolean showImage = this.expanded[0] && this.imageLines[0] > 0;
        int visibility;
        if (nowExpanded && showImage) {
            visibility = View.VISIBLE;
        }
        else {
            visibility = View.GONE;
        }
        this.imgPreview.setVisibility(visibility);
        if (this.expanded[0] && showImage) {
            ((ResultViewBuilder) this.owner.content).limitImageHeight(this.imgPreview, this.imageLines[0]);
            final ResultViewBuilder container = (ResultViewBuilder) this.owner.content;
            final Runnable updateTextSize = this.updateText;
            // Without a URL the placeholder stays and nothing is loaded.
            if (this.imageUrl == null || this.imageUrl.isEmpty()) {
                return;
            }
            this.imgPreview.setTag(this.imageUrl);
            final ImageView imageView = this.imgPreview;
            final String imageUrl = this.imageUrl;
            container.executor.execute(new DispatchTask(container, imageUrl, imageView, updateTextSize, 9));
        }
    }
}
