package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.util.LruCache;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The result list of a batch: one card per result, filtered by the search text. Filtering and row formatting
 * run off the UI thread; generation drops the work of a superseded filter.
 */
public final class MessageListPresenter {
    public static final int COLLAPSED_LINES = 6;

    public final Activity activity;
    public final LinearLayout container;
    public final Handler handler;
    public final ResultLauncher callback;
    public final ScanResultInfo config;
    public final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService imageExecutor = Executors.newFixedThreadPool(2);
    public final ResultViewBuilder renderer;
    public final HashMap viewTasks = new HashMap();
    public final LruCache<String, FormattedResult> rowCache = new LruCache<>(300);

    public final ArrayList<SearchEntry> allItems = new ArrayList<>();
    public final ArrayList<SearchEntry> items = new ArrayList<>();
    public final ArrayList<SearchEntry> deferred = new ArrayList<>();
    public SearchQueryWatcher counterHost;
    public String filter = "";
    public boolean pending;
    public int generation;
    public int shownCount;
    public int totalCount;

    public MessageListPresenter(Activity activity, LinearLayout container, Handler handler, ResultLauncher callback,
                                ImageUrlUtils imageUtils, ScanResultInfo config) {
        this.activity = activity;
        this.container = container;
        this.handler = handler;
        this.callback = callback;
        this.config = config;
        this.renderer = new ResultViewBuilder(activity, imageUtils, imageExecutor, handler);
    }

    /** A new result: listed at once when it matches the search (after the rows being loaded, if any). */
    public final void appendItem(String title, String body, int color, String category) {
        SearchEntry entry = new SearchEntry(title, body, color, category, allItems.size());
        allItems.add(entry);
        if (!filter.isEmpty() && !UiHelper.matchesQuery(entry.searchText(), filter)) {
            updateCounter();
            return;
        }
        items.add(entry);
        totalCount = items.size();
        if (pending) deferred.add(entry);
        else addMessageRow(getCachedRow(entry.title, entry.body, entry.kind, entry.source), entry.index);
        updateCounter();
    }

    public final FormattedResult getCachedRow(String title, String body, int color, String category) {
        String key = color + "\u0000" + title + "\u0000" + body;
        FormattedResult cached = rowCache.get(key);
        if (cached != null) return cached;
        SpannableStringBuilder header = ResultViewBuilder.buildHeader(color, title);
        SpannableStringBuilder text = TextFormatter.format(activity, ShareText.formatBody(body), new ColorContrastHelper());
        FormattedResult result = new FormattedResult(header, text, category, 0);
        rowCache.put(key, result);
        return result;
    }

    public final void addMessageRow(FormattedResult result, Integer index) {
        LinearLayout card = renderer.createCard();
        card.addView(renderer.createCountChip(index + 1));
        MessageRow row = new MessageRow(result, renderer.createDetailText(UiHelper.accentColor));
        boolean collapsible = config != null && config.collapsible
                && result.body.toString().split("\n").length > COLLAPSED_LINES;
        row.expanded = !collapsible;
        card.addView(row.textView);
        String image = renderer.extractCode(result.body.toString());
        if (image != null) {
            ImageView view = renderer.createImageView(0);
            view.setTag(image);
            row.imageView = view;
            card.addView(view);
            Runnable load = new DispatchTask(renderer, image, view, null, 9);
            if (row.expanded) imageExecutor.execute(load);
            else {
                view.setVisibility(View.GONE);
                viewTasks.put(view, load);
            }
        }
        if (collapsible) {
            Button toggle = new Button(activity);
            toggle.setAllCaps(false);
            toggle.setBackgroundColor(Color.TRANSPARENT);
            toggle.setTextColor(config.totalCount);
            toggle.setOnClickListener(new TwoTargetClickListener(this, row, 0));
            row.toggle = toggle;
            card.addView(toggle);
        }
        refreshRow(row);
        container.addView(card);
        shownCount++;
    }

    /** Shows the row's text (cut to a few lines while collapsed) with the search matches marked. */
    public final void refreshRow(MessageRow row) {
        SpannableStringBuilder text = new SpannableStringBuilder(row.result.header);
        SpannableStringBuilder body = row.result.body;
        if (row.expanded) {
            text.append(body);
        } else {
            int end = 0;
            for (int line = 0; line < COLLAPSED_LINES && end >= 0; line++) end = body.toString().indexOf('\n', end + 1);
            text.append(end > 0 ? body.subSequence(0, end) : body);
        }
        ResultViewBuilder.highlightMatches(row.textView, text, filter);
        if (row.toggle != null) row.toggle.setText(row.expanded ? config.summary : config.title);
    }

    /** Shows an expandable row: its headline, then its text (cut to a few lines while collapsed). */
    public final void renderItem(ExpandableItemView item) {
        SpannableStringBuilder body = item.text != null ? item.text : item.body;
        SpannableStringBuilder text = new SpannableStringBuilder(item.headline != null ? item.headline : "");
        if (body != null && item.expanded) {
            text.append(body);
        } else if (body != null) {
            int end = 0;
            for (int line = 0; line < COLLAPSED_LINES && end >= 0; line++) end = body.toString().indexOf('\n', end + 1);
            text.append(end > 0 ? body.subSequence(0, end) : body);
        }
        ResultViewBuilder.highlightMatches(item.label, text, filter);
        if (item.actionButton != null && config != null) item.actionButton.setText(item.expanded ? config.summary : config.title);
    }

    /** Lists the rows of one category only (all rows when categories holds every row). */
    public final void setCategories(List<CategoryItem> categories) {
        allItems.clear();
        for (CategoryItem item : categories) {
            allItems.add(new SearchEntry(item.title, item.body, item.level, item.detail, allItems.size()));
        }
        reloadAll();
    }

    /** Clears the list and lists again every row that matches the search text. */
    public final void reloadAll() {
        generation++;
        rebuild();
        pending = true;
        deferred.clear();
        loadExecutor.execute(new FilterTask(this, new ArrayList(allItems), generation, filter));
    }

    public final void rebuild() {
        container.removeAllViews();
        viewTasks.clear();
        shownCount = 0;
    }

    /** Formats the matching rows off the UI thread and adds them in small batches. */
    public final void loadTail(List matches) {
        items.clear();
        items.addAll(matches);
        if (matches.isEmpty()) {
            pending = false;
            return;
        }
        loadExecutor.execute(new MultiStepTask(generation, this, new ArrayList(matches)));
    }

    public final void updateCounter() {
        if (counterHost == null) return;
        SearchBar bar = counterHost.fragment.cardPanel.styleHolder;
        if (bar != null) bar.updateCount(totalCount, allItems.size());
    }
}
