/*
 * Shows saved scan history as paged cards, with a service filter spinner, an IMEI search box and a
 * date range search. onCreateView finds the views, starts the first load and builds the filter
 * list. loadHistory copies the current search fields into a HistoryQuery and hands it to a
 * background task. renderPage turns historyItems into five-record pages with previous and next
 * controls, and goToPage changes the page and re-renders. The loadStarted and reloadQueued flags
 * keep loads from overlapping, and mainHandler with refreshTask carries delayed refreshes that
 * onDestroyView cancels.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnoren.checker.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HistoryFragment extends Fragment {
    public static final String labelText = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});

    /**
     * The records for the current query, read by renderPage; each entry is cast to ScanRecord
     * there.
     */
    public List historyItems;
    public ResultViewFactory rowFactory;
    public StatusPanel loadingPanel;
    public TextView countLabel;
    public CopyAction copyAction;
    public LinearLayout historyListContainer;
    public TextView emptyView;
    public Button clearAllButton;

    /**
     * These three strings are copied into each HistoryQuery by loadHistory, so they must be set
     * before a load starts.
     */
    public String selectedFilter = "";
    public String filterKey = "";
    public String searchKeyword = "";
    public EditText imeiSearchInput;
    public Button imeiSearchButton;
    public EditText dateFromInput;
    public EditText dateToInput;
    public Button dateSearchButton;
    public Spinner filterSpinner;
    /**
     * Set by loadHistory while a query runs. While it is true, a new load is not started, and
     * resetAndLoad marks reloadQueued instead.
     */
    public boolean loadStarted = false;
    public boolean reloadQueued = false;
    /**
     * Parallel to the spinner labels: filterValues[i] is the value for label i, and index 0 is the
     * empty value meaning all services.
     */
    public String[] filterValues = new String[0];

    /**
     * Posts to the main looper, so refreshTask runs on the UI thread whichever thread schedules
     * it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final RefreshRunnable refreshTask = new RefreshRunnable(this, 0);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        UiHelper.configureView(view, true, true);

        rowFactory = new ResultViewFactory(getActivity());
        copyAction = new CopyAction(getActivity());

        // FIND VIEWS — resolve references
        filterSpinner = (Spinner) view.findViewById(R.id.spinnerHistoryFilter);
        countLabel = (TextView) view.findViewById(R.id.tvHistoryCount);
        historyListContainer = (LinearLayout) view.findViewById(R.id.historyListContainer);
        loadingPanel = new StatusPanel(getActivity(), historyListContainer);
        emptyView = (TextView) view.findViewById(R.id.tvHistoryEmpty);
        clearAllButton = (Button) view.findViewById(R.id.btnHistoryClearAll);
        imeiSearchInput = (EditText) view.findViewById(R.id.etHistorySearchImei);
        // The filter is installed on the IMEI field before any listener is added to it.
        HalfWidthInputFilter.install(imeiSearchInput);
        imeiSearchButton = (Button) view.findViewById(R.id.btnHistorySearchImei);
        dateFromInput = (EditText) view.findViewById(R.id.etHistoryDateFrom);
        dateToInput = (EditText) view.findViewById(R.id.etHistoryDateTo);
        dateSearchButton = (Button) view.findViewById(R.id.btnHistoryDateSearch);
        UiHelper.applyFonts(view);

        if (clearAllButton != null) {
            // The clear-all button is always hidden here, even though the layout provides it.
            clearAllButton.setVisibility(View.GONE);
        }
        // The first load starts before the spinner and listeners exist. It returns early only if
        // there is no activity or no list container.
        loadHistory();

        List labels = new ArrayList();
        List values = new ArrayList();
        // The first spinner entry is always the all label, paired with an empty filter value.
        labels.add(getString(R.string.count_label_all));
        values.add("");
        boolean hasServices = false;
        if (getActivity() != null) {
            for (ServiceParams service : UiHelper.getServices(getActivity())) {
                // A service is listed only if it has both a non-empty title and a non-empty
                // description. Its title becomes the filter value, and a title already in the list
                // is skipped, so duplicates keep their first description.
                if (service.title != null && !service.title.isEmpty()
                        && service.description != null && !service.description.isEmpty()
                        && !values.contains(service.title)) {
                    labels.add(service.description);
                    values.add(service.title);
                    hasServices = true;
                }
            }
        }
        // This block runs only when no service qualified for the spinner.
        if (!hasServices) {
            // Saved labels are read and collected, but the spinner lists are left unchanged
            LinkedHashSet savedLabels = new LinkedHashSet();
            List<SavedLabelEntry> entries = new ArrayList<>();
            JSONArray array = SavedLabelStore.load(getActivity());
            // Entries that are not JSON objects are skipped. Missing keys become empty strings
            // through optString.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    SavedLabelEntry entry = new SavedLabelEntry();
                    entry.id = object.optString(SavedLabelStore.KEY_ID, "");
                    object.optString(SavedLabelStore.KEY_TYPE, "");
                    entry.label = object.optString(SavedLabelStore.KEY_LABEL, "");
                    entry.value = object.optString(SavedLabelStore.KEY_VALUE, "");
                    entry.summary = object.optString(SavedLabelStore.KEY_SUMMARY, "");
                    entry.status = object.optString(SavedLabelStore.KEY_STATUS, "");
                    entry.note = object.optString(SavedLabelStore.KEY_NOTE, "");
                    entry.time = object.optString(SavedLabelStore.KEY_TIME, "");
                    entries.add(entry);
                }
            }
            for (SavedLabelEntry entry : entries) {
                // Labels that are blank after trimming are dropped. The LinkedHashSet keeps the
                // first occurrence of each label in stored order.
                if (entry.label != null && !entry.label.trim().isEmpty()) {
                    savedLabels.add(entry.label);
                }
            }
            List savedLabelList = new ArrayList(savedLabels);
            new LinkedHashSet(savedLabelList).clear();
        }
        // Both arrays are built from lists that grew together, so each index pairs a label with
        // its value.
        filterValues = (String[]) values.toArray(new String[0]);
        String[] filterLabels = (String[]) labels.toArray(new String[0]);
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, filterLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (filterSpinner != null) {
            filterSpinner.setAdapter(adapter);
            // The listener receives the same filterValues array the spinner labels were built
            // against.
            filterSpinner.setOnItemSelectedListener(new ItemSelectedListener(this, filterValues));
        }
        if (imeiSearchInput != null) {
            imeiSearchInput.addTextChangedListener(new MultiTextWatcher(this, 2));
            imeiSearchInput.setOnEditorActionListener(new EditorActionHandler(this, 1));
        }
        if (imeiSearchButton != null) {
            imeiSearchButton.setOnClickListener(new ClickDispatcher(this, 2));
        }
        // One dispatcher instance serves both date fields, so tapping either one runs the same
        // handler.
        ClickDispatcher openDatePicker = new ClickDispatcher(this, 0);
        if (dateFromInput != null) {
            dateFromInput.setOnClickListener(openDatePicker);
        }
        if (dateToInput != null) {
            dateToInput.setOnClickListener(openDatePicker);
        }
        if (dateSearchButton != null) {
            dateSearchButton.setOnClickListener(new ClickDispatcher(this, 1));
        }
        return view;
    }

    @Override
    public final void onDestroyView() {
        // Removing the pending refresh and clearing the queued flag stops either one from touching
        // views after they are destroyed.
        mainHandler.removeCallbacks(refreshTask);
        reloadQueued = false;
        super.onDestroyView();
    }

    public final void resetAndLoad() {
        // The keyword is cleared and the page goes back to the first page before reloading. If a
        // load is already running, only a follow-up is queued, so no second query runs alongside
        // it.
        searchKeyword = "";
        currentPage = 0;
        pendingReload = false;
        if (loadStarted) {
            reloadQueued = true;
            return;
        }
        loadHistory();
    }

    public final void loadHistory() {
        // Without an attached activity or the list container there is nothing to load into, so the
        // call is dropped silently.
        if (getActivity() == null || historyListContainer == null) {
            return;
        }
        if (loadStarted) {
            return;
        }
        loadStarted = true;
        // The background thread receives the application context rather than the activity.
        Context appContext = getActivity().getApplicationContext();
        HistoryQuery query = new HistoryQuery();
        query.keyword = searchKeyword;
        query.filterValue = filterKey;
        query.selectedFilter = selectedFilter;
        // When a date field is absent, an empty string is sent as that bound.
        query.dateFrom = dateFromInput == null ? "" : CharsetMode.readText(dateFromInput);
        query.dateTo = dateToInput == null ? "" : CharsetMode.readText(dateToInput);
        query.pageSize = 50;

        // Only a load without a keyword shows the loading panel, so keyword searches replace the
        // list without the loading state.
        final boolean firstLoad = query.keyword.isEmpty();
        if (firstLoad && loadingPanel != null) {
            loadingPanel.showLoading(getString(R.string.state_loading));
        }
        // The query runs on a plain new thread. FoundImeisTask receives the fragment, the query
        // and the firstLoad flag.
        new Thread(new FoundImeisTask(this, appContext, query, firstLoad, 0)).start();
    }

    public final void renderPage() {
        int pageLimit;
        int startIndex;
        int endIndex;
        if (historyListContainer == null) {
            return;
        }
        // The list is rebuilt from scratch each time, and any status view from the loading panel
        // is removed so it does not stay above the cards.
        historyListContainer.removeAllViews();
        if (loadingPanel != null) {
            View statusView = loadingPanel.currentView;
            if (statusView != null) {
                ViewGroup panelContainer = (ViewGroup) loadingPanel.container;
                if (panelContainer != null) {
                    panelContainer.removeView(statusView);
                }
            }
            loadingPanel.currentView = null;
            // Resetting the panel state here lets a later showLoading start fresh.
            loadingPanel.state = LoadState.IDLE;
        }
        // A null or empty list shows the empty view and a count of 0, with no cards and no page
        // controls.
        if (historyItems == null || historyItems.isEmpty()) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (countLabel != null) {
                countLabel.setText(getString(R.string.history_count_template, 0));
            }
            return;
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (countLabel != null) {
            countLabel.setText(getString(R.string.history_count_template, UiHelper.formatNumber(historyItems.size())));
        }
        // Five records per page
        int itemCount = historyItems == null ? 0 : historyItems.size();
        // The page count is the ceiling of itemCount / 5, and never less than 1. For example, 12
        // items give (12 + 4) / 5 = 3 pages with lastPage 2.
        pageLimit = Math.max(1, (itemCount + 4) / 5);
        int lastPage = pageLimit - 1;
        // The current page is clamped into 0..lastPage, so a stale or out-of-range page from
        // goToPage still shows a valid page. With 12 items and page 5 requested, page 2 shows
        // indices 10 and 11.
        currentPage = Math.max(0, Math.min(currentPage, lastPage));
        startIndex = currentPage * 5;
        endIndex = Math.min(historyItems.size(), startIndex + 5);
        for (int i = startIndex; i < endIndex; i++) {
            final ScanRecord item = (ScanRecord) historyItems.get(i);
            // Positions are 1-based across all pages, so the first card on page 2 shows number 6.
            int position = i + 1;
            final PendingRequest request = new PendingRequest(this);
            LinearLayout card;
            try {
                card = rowFactory.createCard();
                String title;
                // The card title is the status if set, else the brand, else the fallback text.
                if (item.status != null && !item.status.isEmpty()) {
                    title = item.status;
                } else {
                    title = item.brand;
                }
                if (title == null || title.isEmpty()) {
                    title = ResultViewFactory.FALLBACK_TEXT;
                }
                Activity host = rowFactory.activity;
                View header;
                if (position > 0) {
                    header = rowFactory.createRow(position, title);
                } else {
                    TextView titleView = new TextView(host);
                    titleView.setText(title);
                    titleView.setTextSize(16.0f);
                    titleView.setTextColor(UiHelper.TEXT);
                    titleView.setTypeface(null, Typeface.BOLD);
                    header = titleView;
                }
                card.addView(header);
                String subtitle = item.carrier;
                if (subtitle == null || subtitle.isEmpty()) {
                    subtitle = ResultViewFactory.FALLBACK_TEXT;
                }
                card.addView(rowFactory.createSubtitle(subtitle));
                // A serial takes the detail row. Without one, a summary of the label is shown,
                // unless the label was missing and fell back to the fallback text.
                if (item.serial != null && !item.serial.isEmpty()) {
                    card.addView(rowFactory.createDetailRow(item.serial));
                } else {
                    String rawResult = item.label;
                    if (rawResult == null || rawResult.isEmpty()) {
                        rawResult = ResultViewFactory.FALLBACK_TEXT;
                    }
                    if (!rawResult.equals(ResultViewFactory.FALLBACK_TEXT)) {
                        card.addView(rowFactory.createDetailRow(rowFactory.createSummary(rawResult)));
                    }
                }
                // The extra details appear when either the transaction or the batch is non-empty.
                if (!item.transaction.isEmpty() || !item.batch.isEmpty()) {
                    card.addView(rowFactory.createDetails(item));
                }
                String timestamp = item.note;
                if (timestamp == null || timestamp.isEmpty()) {
                    timestamp = ResultViewFactory.FALLBACK_TEXT;
                }
                TextView timeView = new TextView(host);
                timeView.setText(timestamp);
                timeView.setTextSize(12.0f);
                timeView.setTextColor(UiHelper.MUTED);
                timeView.setPadding(0, UiHelper.dpToPx(host, 8), 0, 0);
                UiHelper.setStartIcon(timeView, R.drawable.ic_el_clock, UiHelper.MUTED, 13, 6);
                card.addView(timeView);
                card.setOnClickListener(new ActionClickListener2(request, item, 6));
            } catch (Exception e) {
                card = null;
            }
            if (card != null) {
                historyListContainer.addView(card);
            }
        }
        // Page controls appear when there is more than one page or a keyword is set. For example,
        // 3 results with a keyword still get controls.
        if (pageLimit > 1 || hasKeyword()) {
            LinearLayout pageControls = new LinearLayout(getActivity());
            pageControls.setOrientation(LinearLayout.HORIZONTAL);
            pageControls.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = UiHelper.dpToPx(getActivity(), 8);
            params.bottomMargin = UiHelper.dpToPx(getActivity(), 12);
            pageControls.setLayoutParams(params);
            boolean hasPrev = currentPage > 0;
            // With a keyword set, next stays enabled even on the last page.
            boolean hasNext = currentPage < lastPage || hasKeyword();
            Button prevButton = createPageButton(getString(R.string.history_page_prev), hasPrev);
            prevButton.setOnClickListener(new ClickDispatcher(this, 3));
            Button nextButton = createPageButton(getString(R.string.history_page_next), hasNext);
            // The next button gets the button itself, unlike previous, which uses a dispatcher on
            // the fragment.
            nextButton.setOnClickListener(new ActionClickListener2(this, nextButton, 7));
            TextView pageLabel = new TextView(getActivity());
            StringBuilder builder = new StringBuilder()
                    .append(getString(R.string.history_page_template,
                            UiHelper.formatNumber(currentPage + 1), UiHelper.formatNumber(pageLimit)));
            String suffix;
            // The suffix comes from Decryptor and is added only while a keyword is set; otherwise
            // the page label has no suffix.
            if (hasKeyword()) {
                suffix = Decryptor.fogger.decrypt(new byte[]{-118}, new byte[]{});
            } else {
                suffix = "";
            }
            pageLabel.setText(builder.append(suffix).toString());
            pageLabel.setTextColor(UiHelper.secondaryColor);
            pageLabel.setTextSize(13.0f);
            pageLabel.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 lets the page label take all the space between the two
            // buttons.
            pageLabel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            pageControls.addView(prevButton);
            pageControls.addView(pageLabel);
            pageControls.addView(nextButton);
            historyListContainer.addView(pageControls);
        }
    }

    public final boolean hasKeyword() {
        return searchKeyword != null && !searchKeyword.isEmpty();
    }

    public int currentPage = 0;
    public boolean pendingReload = false;

    /**
     * The page is stored unchecked; renderPage clamps it to the available range.
     */
    public final void goToPage(int page) {
        currentPage = page;
        renderPage();
        // Scrolls back to the top only when the container's direct parent is a ScrollView.
        if (historyListContainer != null && historyListContainer.getParent() instanceof ScrollView) {
            ((ScrollView) historyListContainer.getParent()).scrollTo(0, 0);
        }
    }

    public final Button createPageButton(String label, boolean enabled) {
        Button btn = new Button(getActivity());
        btn.setText(label);
        btn.setAllCaps(false);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setTextColor(UiHelper.primaryColor);
        btn.setBackgroundResource(R.drawable.elegant_btn_soft);
        btn.setStateListAnimator(null);
        btn.setEnabled(enabled);
        // Disabled buttons are dimmed to 35% opacity as well as made unclickable.
        btn.setAlpha(enabled ? 1.0f : 0.35f);
        int hPad = UiHelper.dpToPx(getActivity(), 14);
        btn.setPadding(hPad, 0, hPad, 0);
        btn.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, UiHelper.dpToPx(getActivity(), 44)));
        return btn;
    }
}
