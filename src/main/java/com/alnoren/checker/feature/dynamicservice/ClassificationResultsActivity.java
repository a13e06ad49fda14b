package com.alnoren.checker.feature.dynamicservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnoren.checker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.CheckProgress;
import app.ui.Api;
import app.ui.ActionTask;
import app.ui.BarcodeMetadata;
import app.ui.CallbackAdapter;
import app.ui.CategoryItem;
import app.ui.ClickHandler;
import app.ui.DialogViewHelper;
import app.ui.ImageUrlUtils;
import app.ui.LocaleHelper;
import app.ui.ReportBuilder;
import app.ui.ResultViewBuilder;
import app.ui.ResultsAdapter;
import app.ui.ScrollBarView;
import app.ui.ScrollInvalidator;
import app.ui.SearchBar;
import app.ui.ShareText;
import app.ui.SharedLocks;
import app.ui.SpanDecorator;
import app.ui.StringDecryptor;
import app.ui.UiHelper;
import app.ui.ViewFactory;

public final class ClassificationResultsActivity extends Activity {

    public static final String EXTRA_SNAPSHOT_ID =
            StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
    public static final String EXTRA_SOURCE_TAG =
            StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});

    public String[] cachedLabels;
    public ArrayList labels = new ArrayList<>();
    public ArrayList subtitles = new ArrayList<>();
    public ArrayList categories = new ArrayList<>();

    public String categoryFilter;
    public String batchNumber = "";
    public String sourceTitle = "";
    public String summaryText = "";
    public String reportText = "";

    public String sourceTag =
            StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});

    public ArrayList filteredRows;
    public ArrayList filteredIndices;

    public String searchQuery = "";

    public LinearLayout rootLayout;
    public TextView summaryView;
    public TextView reportView;
    public SearchBar searchView;
    public ListView listView;

    public ExecutorService executor;
    public Handler handler;
    public ImageUrlUtils loader;
    public ResultsAdapter adapter;
    public DialogViewHelper dialogHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setStatusBarColor(UiHelper.BACKGROUND);
        window.setNavigationBarColor(0xFF030D18);

        String snapshotId = getIntent().getStringExtra(EXTRA_SNAPSHOT_ID);
        BarcodeMetadata snapshot;
        if (snapshotId != null && !snapshotId.isEmpty()) {
            synchronized (SharedLocks.lock) {
                snapshot = (BarcodeMetadata) SharedLocks.workerPool.get(snapshotId);
            }
        } else {
            snapshot = null;
        }
        if (snapshot == null) {
            String tag = getIntent().getStringExtra(EXTRA_SOURCE_TAG);
            sourceTag = tag == null ? "" : tag;
            Toast.makeText(this, R.string.results_snapshot_expired, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        labels = snapshot.names != null ? snapshot.names : new ArrayList();
        subtitles = snapshot.codes != null ? snapshot.codes : new ArrayList();
        categories = snapshot.urls != null ? snapshot.urls : new ArrayList();
        categoryFilter = snapshot.summary;
        batchNumber = snapshot.author != null ? snapshot.author : "";
        sourceTitle = snapshot.date != null ? snapshot.date : "";
        summaryText = snapshot.category != null ? snapshot.category : "";
        reportText = snapshot.suffix != null ? snapshot.suffix : "";
        String tag = snapshot.displayName;
        sourceTag = tag == null ? "" : tag;

        loader = new ImageUrlUtils(this);
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());

        DialogViewHelper helper = new DialogViewHelper();
        helper.root = new LruCache<>(400);
        helper.owner = this;
        helper.content = new ResultViewBuilder(this, loader, executor, handler);
        helper.target = new SpanDecorator(this);
        dialogHelper = helper;

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(UiHelper.BACKGROUND);

        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.setPadding(UiHelper.dpToPx(this, 8), UiHelper.dpToPx(this, 8), UiHelper.dpToPx(this, 8), UiHelper.dpToPx(this, 8));
        Button backButton = UiHelper.createButton(this, StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), 27);
        backButton.setTextColor(UiHelper.TEXT);
        backButton.setBackgroundResource(R.drawable.elegant_btn_round);
        backButton.setStateListAnimator(null);
        UiHelper.setButtonIcon(backButton, R.drawable.ic_el_back, UiHelper.TEXT);
        backButton.setOnClickListener(new ClickHandler(this, 1));
        backButton.setContentDescription(getString(R.string.a11y_back));
        LinearLayout.LayoutParams backLp = createParams(48, 48);
        backLp.rightMargin = UiHelper.dpToPx(this, 12);
        int backPad = UiHelper.dpToPx(this, 11);
        backButton.setPadding(backPad, backPad, backPad, backPad);
        toolbar.addView(backButton, backLp);
        TextView titleText = createTextView(sourceTitle, 19, UiHelper.TEXT, true);
        toolbar.addView(titleText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView exitLabel = createTextView(getString(R.string.dyn_label_standalone_report), 12, UiHelper.MUTED, false);
        toolbar.addView(exitLabel, createParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(toolbar, createParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        searchView = new SearchBar(this);
        searchView.setOnQueryChanged(new CallbackAdapter(this));
        LinearLayout.LayoutParams searchLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        searchLp.leftMargin = UiHelper.dpToPx(this, 10);
        searchLp.rightMargin = UiHelper.dpToPx(this, 10);
        searchLp.bottomMargin = UiHelper.dpToPx(this, 6);
        rootLayout.addView(searchView, searchLp);

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(android.R.color.transparent);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setPadding(0, UiHelper.dpToPx(this, 4), 0, UiHelper.dpToPx(this, 22));
        listView.setClipToPadding(false);
        FrameLayout listWrapper = new FrameLayout(this);
        listWrapper.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rootLayout.addView(listWrapper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // Replace the native scrollbar with an overlay scrollbar.
        final ListView scrollList = listView;
        if (scrollList != null) {
            scrollList.setVerticalScrollBarEnabled(false);
            ScrollBarView scrollBar = ScrollBarView.install(
                    listWrapper,
                    new CheckProgress(scrollList, 6));
            scrollList.setOnScrollListener(new ScrollInvalidator(scrollBar));
        }

        LinearLayout statsSection = new LinearLayout(this);
        statsSection.setOrientation(LinearLayout.VERTICAL);
        TextView batchLabel = createTextView(
                getString(R.string.dyn_log_header_batch_number) + batchNumber + StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}),
                14, UiHelper.accentColor, true);
        statsSection.addView(batchLabel, createRowParams());
        TextView sourceText = createTextView(getString(isFromHistory() ? R.string.dyn_source_hint_from_history : R.string.dyn_source_hint_new_result), 11, isFromHistory() ? 0xFFFFC84A : 0xFF3CDA8B, false);
        sourceText.setGravity(Gravity.END);
        statsSection.addView(sourceText, createRowParams());
        summaryView = createTextView(buildExplanation(summaryText), 13, UiHelper.accentColor, false);
        statsSection.addView(summaryView, createRowParams());
        Button copyButton = UiHelper.createButton(this, getString(R.string.dyn_btn_copy_category_report), 13);
        copyButton.setTextColor(UiHelper.accentColor);
        copyButton.setBackgroundColor(0xFF10263A);
        copyButton.setOnClickListener(new ClickHandler(this, 0));
        statsSection.addView(copyButton, createRowParams());
        reportView = createTextView(reportText, 12, 0xFF3CDA8B, false);
        reportView.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
        reportView.setTextIsSelectable(true);
        reportView.setVisibility(reportText.length() > 0 ? View.VISIBLE : View.GONE);
        LinearLayout footerSection = new LinearLayout(this);
        footerSection.setOrientation(LinearLayout.VERTICAL);
        footerSection.addView(reportView, createRowParams());
        listView.addHeaderView(statsSection, null, false);
        listView.addFooterView(footerSection, null, false);

        adapter = new ResultsAdapter(this);
        listView.setAdapter(adapter);

        setContentView(rootLayout);
        applyFilter();
        Api.animateIn(rootLayout, true, false);
    }

    public final void applyFilter() {
        // Rows matching the category filter are built once.
        if (filteredIndices == null) {
            filteredRows = new ArrayList();
            filteredIndices = new ArrayList();
            for (int index = 0; index < labels.size(); index++) {
                String category = index < categories.size() ? (String) categories.get(index) : "";
                if (categoryFilter == null || categoryFilter.equals(category)) {
                    filteredIndices.add(index);
                    filteredRows.add(new CategoryItem(labels.get(index) != null ? (String) labels.get(index) : "", index < subtitles.size() && subtitles.get(index) != null ? (String) subtitles.get(index) : "", 0, category));
                }
            }
            cachedLabels = new String[labels.size()];
            updateSummary(filteredRows);
            if (reportText.isEmpty() && !filteredRows.isEmpty()) executor.execute(new ActionTask(this, new ArrayList(filteredRows), 5));
        }

        ArrayList visible = new ArrayList();
        if (searchQuery.isEmpty()) {
            visible = filteredIndices;
        } else {
            // Search text is the label plus the formatted subtitle, built lazily per row.
            for (int index : (List<Integer>) filteredIndices) {
                if (cachedLabels[index] == null)
                    cachedLabels[index] = (labels.get(index) != null ? (String) labels.get(index) : "") + "\n" + ShareText.formatBody(index < subtitles.size() && subtitles.get(index) != null ? (String) subtitles.get(index) : "");
                if (UiHelper.matchesQuery(cachedLabels[index], searchQuery))
                    visible.add(index);
            }
        }
        adapter.itemIds = visible;
        adapter.notifyDataSetChanged();
        if (listView != null)
            listView.setSelection(0);

        if (searchView != null) {
            searchView.updateCount(visible.size(), filteredIndices.size());
        }
    }

    public final void updateSummary(List itemList) {
        String displayReport = reportText;
        String text = buildExplanation(UiHelper.resolveLabel(this, categoryFilter));
        if (categoryFilter == null) {
            String totalLabel = ReportBuilder.buildTotalLine(itemList);
            if (!totalLabel.isEmpty()) text = text + "\n\n" + totalLabel;
            displayReport = ReportBuilder.joinNonEmpty(
                    ReportBuilder.buildSummary(itemList, new ViewFactory(this)), reportText);
        }
        summaryView.setText(text);
        if (reportView != null) {
            reportView.setText(displayReport);
            reportView.setVisibility(displayReport.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public final boolean isFromHistory() {
        return StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}).equalsIgnoreCase(sourceTag);
    }

    public final String buildExplanation(String categoryLabel) {
        return getString(R.string.dyn_classification_explanation_prefix) + " " + (categoryLabel == null ? "" : categoryLabel);
    }

    public final LinearLayout.LayoutParams createRowParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = UiHelper.dpToPx(this, 8);
        return lp;
    }

    public final TextView createTextView(String value, float textSizeSp, int color, boolean bold) {
        TextView view = new TextView(this);
        view.setText(value != null ? value : "");
        view.setTextColor(color);
        view.setTextSize(textSizeSp);
        view.setTypeface(Typeface.MONOSPACE, bold ? Typeface.BOLD : Typeface.NORMAL);
        view.setTextIsSelectable(true);
        view.setPadding(UiHelper.dpToPx(this, 8), UiHelper.dpToPx(this, 8), UiHelper.dpToPx(this, 8), UiHelper.dpToPx(this, 8));
        return view;
    }

    public final LinearLayout.LayoutParams createParams(int width, int height) {
        int px1 = width >= 0 ? UiHelper.dpToPx(this, width) : width;
        int px2 = height >= 0 ? UiHelper.dpToPx(this, height) : height;
        return new LinearLayout.LayoutParams(px1, px2);
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    public final void onDestroy() {
        if (executor != null)
            executor.shutdownNow();
        super.onDestroy();
    }
}
