/*
 * List adapter whose items are Integer indices into the activity's parallel labels, subtitles and
 * categories lists. Each row is a card built by the ResultViewBuilder in dialogHelper.content, and
 * its spanned text is cached in the LruCache at dialogHelper.root under the data index. Per-row
 * expansion state lives in holder arrays that an UpdateTextRunnable and, when the detail yields a
 * code, a ToggleClickListener share.
 */
package app.ui;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.dynamicservice.ClassificationResultsActivity;

import java.util.ArrayList;
import java.util.List;

public final class ResultsAdapter extends BaseAdapter {

    public final ClassificationResultsActivity activity;

    /**
     * Raw list of Integer data indices in display order; position picks an entry, and the entry
     * picks the data.
     */
    public List itemIds = new ArrayList();

    public ResultsAdapter(ClassificationResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return itemIds.size();
    }

    @Override
    public final Object getItem(int position) {
        return itemIds.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the data index, not the position: with itemIds [5, 2], position 1 has id 2.
        return ((Integer) itemIds.get(position)).intValue();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        // A recycled view is reused only if it is a FrameLayout; its children are removed either
        // way, so nothing from an earlier row remains.
        if (result instanceof FrameLayout) {
            result = (FrameLayout) convertView;
        } else {
            result = new FrameLayout(activity);
        }

        FrameLayout root = (FrameLayout) result;
        root.removeAllViews();

        int dataIndex = ((Integer) itemIds.get(position)).intValue();
        // Labels are read without a bounds check, so every index in itemIds must exist in
        // activity.labels.
        String header = (String) activity.labels.get(dataIndex);
        if (header == null) {
            header = "";
        }

        // Subtitles and categories may be shorter than labels; missing or null entries become "".
        String detail = dataIndex < activity.subtitles.size()
                ? (String) activity.subtitles.get(dataIndex)
                : "";
        if (detail == null) {
            detail = "";
        }

        String catString = dataIndex < activity.categories.size()
                ? (String) activity.categories.get(dataIndex)
                : "";
        // A blank category falls back to the activity's category filter, which then chooses the
        // header colour.
        if (catString == null || catString.trim().isEmpty()) {
            catString = activity.categoryFilter;
        }

        // Header text and its highlighted copy, cached per item
        SpannableStringBuilder[] cached =
                (SpannableStringBuilder[]) ((LruCache) activity.dialogHelper.root).get(dataIndex);
        // On a miss, the coloured header and the formatted body with clickable web links are
        // joined and decorated with the detail; TextFormatter then works on a separate copy to
        // produce the second entry.
        if (cached == null) {
            int color = UiHelper.colorForLabel(catString);
            SpannableStringBuilder headerText = ResultViewBuilder.buildHeader(color, header);
            SpannableStringBuilder body = new SpannableStringBuilder(ShareText.formatBody(detail));
            Linkify.addLinks(body, Linkify.WEB_URLS);
            headerText.append(body);
            ((SpanDecorator) activity.dialogHelper.target).decorate(headerText, detail);
            ResultViewBuilder viewBuilder = (ResultViewBuilder) activity.dialogHelper.content;
            SpannableStringBuilder copy = new SpannableStringBuilder(headerText);
            ColorContrastHelper options = new ColorContrastHelper();
            cached = new SpannableStringBuilder[]{
                    headerText,
                    TextFormatter.format(viewBuilder.activity, copy, options)
            };
            ((LruCache) activity.dialogHelper.root).put(dataIndex, cached);
        }

        SpannableStringBuilder headerBuilder = cached[0];
        SpannableStringBuilder highlightedBody = cached[1];

        ViewGroup card = ((ResultViewBuilder) activity.dialogHelper.content).createCard();

        // By now position is at least 0, because itemIds.get would already have thrown, so the
        // chip is always added and shows a 1-based number: position 0 shows 1.
        if (position + 1 > 0) {
            card.addView(((ResultViewBuilder) activity.dialogHelper.content).createCountChip(position + 1));
        }

        ZeroWidthCopyTextView tv = ((ResultViewBuilder) activity.dialogHelper.content)
                .createDetailText(UiHelper.accentColor);

        FrameLayout detailFrame = new FrameLayout((Activity) activity.dialogHelper.owner);
        detailFrame.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        card.addView(detailFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Only a detail from which extractCode gets a non-null code gets the image view and the
        // toggle button.
        String item = ((ResultViewBuilder) activity.dialogHelper.content).extractCode(detail);
        ImageView sep = (item == null)
                ? null
                : ((ResultViewBuilder) activity.dialogHelper.content).createImageView(4);

        // The image starts hidden; the toggle and the runnable decide when it shows.
        if (sep != null) {
            sep.setVisibility(View.GONE);
            detailFrame.addView(sep);
        }

        // One-element arrays let the runnable and the toggle listener read and change the same
        // expanded flag and line limit for this row.
        boolean[] expandedHolder = new boolean[]{false};
        int[] maxLinesHolder = new int[]{0};

        UpdateTextRunnable applyExpansion = new UpdateTextRunnable(
                activity.dialogHelper,
                sep,
                expandedHolder,
                maxLinesHolder,
                tv,
                highlightedBody,
                activity.searchQuery,
                headerBuilder
        );
        // Run once now so the text is set in its collapsed state before the view is returned.
        applyExpansion.run();

        if (sep != null) {
            // The toggle shares the holders and the runnable, and also receives the extracted
            // code.
            Button toggle = UiHelper.createButton((Activity) activity.dialogHelper.owner, UiHelper.GOLD);
            toggle.setText(((Activity) activity.dialogHelper.owner).getString(R.string.dyn_default_more_label));
            card.addView(toggle);

            toggle.setOnClickListener(
                    new ToggleClickListener(
                            activity.dialogHelper,
                            expandedHolder,
                            toggle,
                            applyExpansion,
                            maxLinesHolder,
                            sep,
                            item
                    )
            );
        }

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Gives each card a 4 dp gap above and below.
        params.topMargin = UiHelper.dp(activity, 4);
        params.bottomMargin = UiHelper.dp(activity, 4);

        root.addView(card, params);

        return root;
    }
}
