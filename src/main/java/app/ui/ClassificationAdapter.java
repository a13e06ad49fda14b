package app.ui;

import android.app.Activity;
import android.text.SpannableStringBuilder;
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

public final class ClassificationAdapter extends BaseAdapter {

    public final ClassificationResultsActivity activity;
    public List<Integer> items = new ArrayList<>();

    public ClassificationAdapter(ClassificationResultsActivity activity) {
        this.activity = activity;
    }

    @Override public final int getCount() { return items.size(); }
    @Override public final Object getItem(int pos) { return items.get(pos); }
    @Override public final long getItemId(int pos) { return items.get(pos); }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout outer = convertView instanceof FrameLayout
                ? (FrameLayout) convertView : new FrameLayout(activity);
        outer.removeAllViews();

        int origIdx = items.get(position);
        int number = position + 1;

        String label = activity.results.get(origIdx);
        if (label == null) label = "";

        String summary = origIdx < activity.summaries.size() ? activity.summaries.get(origIdx) : "";
        if (summary == null) summary = "";

        String catName = origIdx < activity.categories.size() ? activity.categories.get(origIdx) : "";
        if (catName == null || catName.trim().isEmpty()) catName = activity.categoryFilter;

        StatusPanel helper = activity.itemContext;
        String searchQuery = activity.searchQuery;
        // Index 0 holds the card text, index 1 the formatted display text
        SpannableStringBuilder[] cachedContent = (SpannableStringBuilder[]) ((LruCache) helper.currentView).get(origIdx);
        if (cachedContent == null) {
            cachedContent = new SpannableStringBuilder[2];
            SpannableStringBuilder header = CardFactory.buildHeader(UiHelper.colorFor(catName), label);
            cachedContent[0] = header;
            header.append(new SpannableStringBuilder(ResultFormatter.formatSection(summary)));
            ((BadgeFormatter) helper.messageView).appendBadge(header, summary);
            cachedContent[1] = TextFormatter.format(((CardFactory) helper.host).activity,
                    new SpannableStringBuilder(header), new ColorContrastHelper());
            ((LruCache) helper.currentView).put(origIdx, cachedContent);
        }
        SpannableStringBuilder cardText = cachedContent[0];
        SpannableStringBuilder displayText = cachedContent[1];

        ViewGroup card = ((CardFactory) helper.host).createCard();

        if (number > 0) {
            card.addView(((CardFactory) helper.host).createChip(number));
        }

        PlainCopyTextView tvSummary = ((CardFactory) helper.host).createBody(UiHelper.accentColor);

        FrameLayout summaryHost = new FrameLayout((Activity) helper.state);
        summaryHost.addView(tvSummary, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        card.addView(summaryHost, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        String brandKey = ((CardFactory) helper.host).findBrand(summary);
        ImageView logo = brandKey == null ? null : ((CardFactory) helper.host).createImageView(4);
        if (logo != null) {
            logo.setVisibility(View.GONE);
            summaryHost.addView(logo);
        }

        final boolean[] searchMode = {false};
        final int[] clickCnt = {0};
        final ResultRenderer applyFilter = new ResultRenderer(helper, logo, searchMode, clickCnt,
                tvSummary, displayText, searchQuery, cardText);
        applyFilter.run();

        if (logo != null) {
            Button btnMore = UiHelper.createButton((Activity) helper.state, -14262);
            btnMore.setText(((Activity) helper.state).getString(R.string.dyn_default_more_label));
            card.addView(btnMore);
            btnMore.setOnClickListener(new MoreClickListener(helper, searchMode, btnMore, applyFilter, clickCnt,
                    logo, brandKey));
        }

        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        cardParams.topMargin = UiHelper.dpToPx(activity, 4);
        cardParams.bottomMargin = UiHelper.dpToPx(activity, 4);
        outer.addView(card, cardParams);

        return outer;
    }
}
