/*
 * Renders the orders screen as a view tree built in code. The tree holds a header with a refresh
 * button, a search bar, a search-results summary, a row of status filter chips, a scrolling list
 * of order cards and an empty message. onCreateView builds these views, renders any rows cached in
 * SectionStore through showOrders, then calls loadOrders. loadOrders shows a loading state when
 * the cache is empty and starts a BackgroundTask thread. showOrders copies its input into the
 * orders field and rebuilds chips and cards from that copy, the static selectedFilter and
 * activeQuery. performSearch and clearSearch change activeQuery and queryText and then re-render
 * the current orders through showOrders.
 */
package app.ui;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;

/**
 * Keeps its views in public fields that are only assigned in onCreateView. The search and
 * rendering methods therefore return early when the activity is gone or their views are still
 * null.
 */
public final class OrdersFragment extends Fragment {
    /**
     * Static, so the chosen filter is shared by every instance and survives re-creation of the
     * fragment. showOrders resets it to 0 when it falls outside 0..3. Mode 0 lets every order
     * through, and modes 1 to 3 keep orders whose statusIndex equals the mode.
     */
    public static int selectedFilter = 0;

    // Current UI controls and loaded data.
    public LinearLayout listContainer;
    public LinearLayout filterRow;
    public HorizontalScrollView filterScroll;
    public TextView emptyText;
    public StatusPanel statusHolder;
    /**
     * The unfiltered list that was last rendered. It is replaced by a copy on every showOrders
     * call, and both chip counts and searches read from it.
     */
    public ArrayList orders = new ArrayList();

    // Search state and views.
    public LinearLayout searchBar, resultsBar; // resultsBar (search results summary) sits beneath the search bar
    public EditText searchInput;
    public ImageView clearButton;
    public TextView resultsText;
    public ParsedResult activeQuery; // null = no active search
    public String queryText = ""; // original text for the results summary
    public long lastClickTime = 0; // double-tap guard for the single-result shortcut
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Splits a device list string into trimmed, non-empty entries.
    public static ArrayList parseList(String s) {
        ArrayList list = new ArrayList();
        if (s == null) return list;
        // String.split treats the StringDecryptor separator as a regular expression. Blank pieces
        // are dropped after trimming, so an input made only of separators and spaces gives an
        // empty list, just as null does.
        String[] parts = s.split(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
        for (String part : parts) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) list.add(trimmed);
        }
        return list;
    }

    // --- Search helpers ---

    public final void clearSearch() {
        // The text and keyboard are reset on every call, even when no search is active.
        if (searchInput != null) searchInput.setText("");
        hideKeyboard();
        // With no active query there is nothing to undo, so the list is not rebuilt.
        if (activeQuery == null) return;
        activeQuery = null;
        queryText = "";
        showOrders(orders);
    }

    public final void performSearch() {
        if (getActivity() == null || searchInput == null) return;
        hideKeyboard();
        // raw is kept unchanged, and queryText later shows it in the results summary.
        String raw = CharsetMode.readText(searchInput);
        // Digits are normalised and letters uppercased with Locale.ROOT, so matching does not
        // change with the device language.
        String normalized = SearchUtils.normalizeDigits(raw).toUpperCase(Locale.ROOT);
        StringFogImpl fog = StringDecryptor.fog;
        // Strips at most one leading prefix, taken from StringDecryptor constants and checked in
        // order. This happens before IMEI detection and the digits-only check, so both run on the
        // text after the prefix.
        if (normalized.startsWith(fog.decrypt(new byte[]{}, new byte[]{})))
            normalized = normalized.substring(fog.decrypt(new byte[]{}, new byte[]{}).length());
        else if (normalized.startsWith(fog.decrypt(new byte[]{}, new byte[]{})))
            normalized = normalized.substring(fog.decrypt(new byte[]{}, new byte[]{}).length());

        // Detect an IMEI-style query and keep its matched core.
        String stripped = SearchUtils.removeCountryPrefix(normalized);
        boolean isImeiQuery = false;
        String imeiCore = stripped;
        Matcher im = SearchUtils.pattern.matcher(stripped);
        // The query counts as IMEI-style only when the whole stripped text matches and group 1 has
        // at least four characters. For example, a three-character group leaves isImeiQuery false,
        // and imeiCore stays the whole stripped text.
        if (im.matches() && im.group(1).length() >= 4) {
            isImeiQuery = true;
            imeiCore = im.group(1);
        }
        // A query made only of digits is marked strict.
        boolean strictDigits = normalized.length() > 0;
        for (int i = 0; i < normalized.length(); i++) {
            char c = normalized.charAt(i);
            if (c < '0' || c > '9') {
                strictDigits = false;
                break;
            }
        }
        // The result is built before the empty check but is discarded when the text turns out
        // empty.
        ParsedResult parsed = new ParsedResult(normalized, imeiCore, isImeiQuery, strictDigits);
        // A query that is empty after normalising behaves like pressing clear, ending any active
        // search.
        if (normalized.isEmpty()) {
            clearSearch();
            return;
        }
        // activeQuery must be set before showOrders runs, because showOrders switches from the
        // status filter to search filtering whenever activeQuery is non-null.
        activeQuery = parsed;
        queryText = raw;
        showOrders(orders);
        // When exactly one order matches an IMEI query, open its detail directly.
        ArrayList afterSearch = SearchUtils.filterOrders(orders, parsed);
        // filterOrders runs a second time on the same list just to count matches. The detail
        // dialog opens only for an IMEI-style query with exactly one match.
        if (isImeiQuery && afterSearch.size() == 1) {
            long now = SystemClock.elapsedRealtime();
            // lastClickTime advances only when the dialog actually opens. For example, searches at
            // 5000 ms and 5600 ms open one dialog, and a search at 6100 ms opens another.
            if (now - lastClickTime < 1000) return;
            lastClickTime = now;
            OrderDetailDialogs.showOrderDetail(getActivity(), (OrderInfo) afterSearch.get(0));
        }
    }

    public final void hideKeyboard() {
        if (getActivity() == null || searchInput == null) return;
        // The service is looked up by a name held in StringDecryptor, and the result is cast to
        // InputMethodManager. A null result just skips hiding the keyboard.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
        if (imm != null)
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        // Focus is cleared even when the service was unavailable, so the input no longer holds the
        // cursor.
        searchInput.clearFocus();
    }

    // --- Rendering ---

    public final int colorForStatus(String status) {
        // Compares status against two StringDecryptor constants: the first gives successColor and
        // the second gives errorColor. Anything else falls through to pendingColor, including
        // null, because equals on a constant returns false for null.
        StringFogImpl fog = StringDecryptor.fog;
        int completed = UiHelper.successColor;
        return fog.decrypt(new byte[]{}, new byte[]{}).equals(status) ? completed : fog.decrypt(new byte[]{}, new byte[]{}).equals(status) ? UiHelper.errorColor : UiHelper.pendingColor;
    }

    // Converts dp to pixels.
    public final int dp(int value) {
        // Rounds dp times the screen density. For example, dp(16) at density 2.75 is 44 px, and
        // dp(1) at density 0.4 rounds to 0.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Builds the page in code and assigns each view field that showOrders, performSearch and
     * hideKeyboard use later. The order of the addView calls on page fixes the top-to-bottom order
     * on screen.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Build the orders view programmatically.
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        page.setBackgroundColor(UiHelper.BACKGROUND);
        {

            // Header: title and refresh action.
            LinearLayout header = new LinearLayout(getActivity());
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            header.setPadding(dp(16), dp(14), dp(16), dp(14));
            header.setBackgroundColor(UiHelper.BACKGROUND);
            {
                TextView title = new TextView(getActivity());
                title.setText(getString(R.string.orders_title));
                title.setTextColor(UiHelper.TEXT);
                title.setTextSize(19.0f);
                title.setTypeface(null, Typeface.BOLD);
                // Zero width with weight 1 lets the title take all space the refresh button
                // leaves.
                title.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                header.addView(title);

                Button refresh = new Button(getActivity());
                refresh.setText(UiHelper.formatLabel(getString(R.string.orders_refresh)));
                refresh.setTextSize(13.0f);
                refresh.setAllCaps(false);
                refresh.setBackgroundResource(R.drawable.elegant_btn_soft);
                refresh.setStateListAnimator(null);
                refresh.setPadding(dp(16), 0, dp(16), 0);
                refresh.setTypeface(null, Typeface.BOLD);
                refresh.setTextColor(UiHelper.GOLD);
                UiHelper.setIcon(refresh, R.drawable.ic_el_refresh, UiHelper.GOLD, 15, 6);
                refresh.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        // Refresh just repeats the initial load, so it shows the loading state
                        // only when the cache is empty.
                        loadOrders();
                    }
                });
                header.addView(refresh);
            }
            page.addView(header);

            // Search row: input + clear + search.
            searchBar = new LinearLayout(getActivity());
            searchBar.setOrientation(LinearLayout.HORIZONTAL);
            searchBar.setGravity(Gravity.CENTER_VERTICAL);
            searchBar.setPadding(dp(12), 0, dp(12), dp(8));

            LinearLayout inputWrap = new LinearLayout(getActivity());
            inputWrap.setOrientation(LinearLayout.HORIZONTAL);
            inputWrap.setGravity(Gravity.CENTER_VERTICAL);
            inputWrap.setBackgroundResource(R.drawable.elegant_input);
            // The input box stretches by weight, while the search button keeps a fixed 48 by 44
            // dp.
            LinearLayout.LayoutParams inputWrapLp = new LinearLayout.LayoutParams(0, dp(44), 1.0f);
            inputWrapLp.setMarginEnd(dp(8));
            searchBar.addView(inputWrap, inputWrapLp);

            searchInput = new EditText(getActivity());
            searchInput.setHint(getString(R.string.orders_search_hint));
            searchInput.setHintTextColor(UiHelper.MUTED);
            searchInput.setTextColor(UiHelper.TEXT);
            searchInput.setBackground(null);
            searchInput.setTextSize(13.0f);
            searchInput.setSingleLine(true);
            searchInput.setPadding(dp(14), 0, dp(4), 0);
            searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Both the keyboard's search and go actions run the search, and returning true
                    // consumes the action. Any other action is left to default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                        performSearch();
                        return true;
                    }
                    return false;
                }
            });
            searchInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int a, int b, int c) {
                }

                public void onTextChanged(CharSequence s, int a, int b, int c) {
                }

                public void afterTextChanged(Editable s) {
                    // The clear icon tracks the text length after every edit, so it appears with
                    // the first character and hides once the box is empty.
                    if (clearButton != null)
                        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                }
            });
            inputWrap.addView(searchInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

            clearButton = new ImageView(getActivity());
            clearButton.setImageDrawable(UiHelper.closeIcon(getActivity(), R.drawable.ic_el_close, UiHelper.MUTED, 16));
            final int xPad = dp(12);
            clearButton.setPadding(xPad, xPad, xPad, xPad);
            clearButton.setContentDescription(getString(R.string.orders_search_clear));
            // Starts hidden to match the empty input box, until the TextWatcher shows it.
            clearButton.setVisibility(View.GONE);
            clearButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    clearSearch();
                }
            });
            inputWrap.addView(clearButton, new LinearLayout.LayoutParams(dp(44), dp(44)));

            Button searchBtn = new Button(getActivity());
            searchBtn.setBackgroundResource(R.drawable.elegant_btn_accent);
            searchBtn.setStateListAnimator(null);
            searchBtn.setPadding(0, 0, 0, 0);
            UiHelper.setButtonIcon(searchBtn, R.drawable.ic_el_search, ColorContrastHelper.contrastingTextColor(UiHelper.GOLD));
            searchBtn.setContentDescription(getString(R.string.a11y_search));
            searchBtn.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    performSearch();
                }
            });
            searchBar.addView(searchBtn, new LinearLayout.LayoutParams(dp(48), dp(44)));

            page.addView(searchBar);

            // Search results bar, hidden until a search is active.
            resultsBar = new LinearLayout(getActivity());
            resultsBar.setOrientation(LinearLayout.HORIZONTAL);
            resultsBar.setGravity(Gravity.CENTER_VERTICAL);
            resultsBar.setPadding(dp(16), 0, dp(12), dp(6));
            // showOrders makes this bar visible only while activeQuery is non-null.
            resultsBar.setVisibility(View.GONE);

            resultsText = new TextView(getActivity());
            resultsText.setTextColor(UiHelper.MUTED);
            resultsText.setTextSize(13.0f);
            resultsText.setMaxLines(1);
            resultsText.setEllipsize(TextUtils.TruncateAt.END);
            resultsBar.addView(resultsText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

            Button cancelBtn = new Button(getActivity());
            cancelBtn.setText(getString(R.string.orders_search_cancel));
            cancelBtn.setTextSize(13.0f);
            cancelBtn.setAllCaps(false);
            cancelBtn.setBackgroundResource(R.drawable.elegant_btn_soft);
            cancelBtn.setStateListAnimator(null);
            cancelBtn.setPadding(dp(14), 0, dp(14), 0);
            cancelBtn.setMinHeight(dp(36));
            cancelBtn.setMinimumHeight(dp(36));
            cancelBtn.setTypeface(null, Typeface.BOLD);
            cancelBtn.setTextColor(UiHelper.GOLD);
            cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    clearSearch();
                }
            });
            resultsBar.addView(cancelBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(36)));

            page.addView(resultsBar);

            // Status filter row, shown while there are orders.
            filterScroll = new HorizontalScrollView(getActivity());
            filterScroll.setHorizontalScrollBarEnabled(false);
            filterRow = new LinearLayout(getActivity());
            filterRow.setOrientation(LinearLayout.HORIZONTAL);
            filterRow.setPadding(dp(12), 0, dp(12), dp(6));
            filterScroll.addView(filterRow);
            page.addView(filterScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Scrollable order list.
            ScrollView scroll = new ScrollView(getActivity());
            // Zero height with weight 1 makes the list fill whatever height the header, bars and
            // chips leave free.
            scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
            // Stretches listContainer to the viewport height even when there are only a few cards.
            scroll.setFillViewport(true);
            listContainer = new LinearLayout(getActivity());
            listContainer.setOrientation(LinearLayout.VERTICAL);
            listContainer.setPadding(dp(10), dp(10), dp(10), dp(10));
            // statusHolder is tied to listContainer, and showOrders later removes the holder's
            // loading view from its container.
            statusHolder = new StatusPanel(getActivity(), listContainer);
            scroll.addView(listContainer);
            page.addView(scroll);

            // Plain empty message for all-empty and no-filter-match states.
            emptyText = new TextView(getActivity());
            emptyText.setText(getString(R.string.orders_empty_message));
            emptyText.setTextColor(UiHelper.MUTED);
            emptyText.setTextSize(14.0f);
            emptyText.setGravity(Gravity.CENTER);
            emptyText.setPadding(dp(30), dp(30), dp(30), dp(30));
            // showOrders decides when the empty message appears and which text it carries.
            emptyText.setVisibility(View.GONE);
            page.addView(emptyText);
        }

        // Show any locally cached order rows immediately, then refresh in place.
        showOrders(SectionStore.load(getActivity()));
        // Order matters here. If the cache is empty, showOrders first shows the empty message.
        // loadOrders then hides it again and shows the loading state in its place.
        loadOrders();
        return page;
    }

    public final void showOrders(List orders) {
        if (getActivity() == null || listContainer == null) return;
        // A copy is stored so later changes to the caller's list do not alter what was rendered.
        // Null becomes an empty list.
        this.orders = orders == null ? new ArrayList() : new ArrayList(orders);
        listContainer.removeAllViews();
        // Remove any loading indicator and reset the holder state.
        StatusPanel holder = statusHolder;
        if (holder != null) {
            // Removes any loading indicator left by loadOrders, since a render replaces it. The
            // holder then goes back to IDLE.
            View loading = holder.currentView;
            if (loading != null) {
                ViewGroup parent = (ViewGroup) holder.container;
                if (parent != null) parent.removeView(loading);
            }
            holder.currentView = null;
            holder.state = LoadState.IDLE;
        }

        // Build the status filter chips from the per-status totals.
        if (filterRow != null && getActivity() != null) {
            filterRow.removeAllViews();
            // Keep selectedFilter within bounds.
            if (selectedFilter < 0 || selectedFilter > 3) selectedFilter = 0;
            // With no orders, the chips stay hidden, and only the empty message below is shown.
            if (this.orders.isEmpty()) {
                // Nothing to filter -- hide the chips and let one empty message be enough.
                filterScroll.setVisibility(View.GONE);
            } else {
                filterScroll.setVisibility(View.VISIBLE);
                // Index 0 counts every order, the others count per status.
                int[] counts = new int[4];
                List all = this.orders;
                if (all != null) {
                    for (Object ob : all) {
                        OrderInfo o = (OrderInfo) ob;
                        if (o == null) continue;
                        counts[0]++;
                        // statusIndex is used directly as an index into the four-slot array, so it
                        // must return 0..3. For example, orders with statusIndex values 1, 2 and 2
                        // give counts {3, 1, 2, 0}.
                        counts[UiHelper.statusIndex(o.status)]++;
                    }
                }
                // filterOrder sets the left-to-right order of the chips. The loop reads its first
                // four entries as modes for counts and for selection.
                int[] order = UiHelper.filterOrder;
                for (int i = 0; i < 4; i++) {
                    int mode = order[i];
                    int c = counts[mode];
                    int active;
                    int label;
                    // Each mode picks its colour through colorForStatus with a StringDecryptor
                    // constant and a matching label. Mode 0 uses the accent colour and the "all"
                    // label.
                    if (mode == 2) {
                        active = colorForStatus(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
                        label = R.string.orders_status_completed;
                    } else if (mode == 1) {
                        active = colorForStatus(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
                        label = R.string.orders_status_pending;
                    } else if (mode == 3) {
                        active = colorForStatus(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
                        label = R.string.orders_status_failed;
                    } else {
                        active = UiHelper.accentColor;
                        label = R.string.orders_filter_all;
                    }
                    // The chip whose mode equals selectedFilter is drawn filled with its colour
                    // and uses contrasting text. The others get an 8% tint and coloured text.
                    boolean isActive = mode == selectedFilter;
                    TextView chip = new TextView(getActivity());
                    chip.setText(getString(R.string.orders_filter_chip_template, getString(label), c));
                    chip.setTextSize(13.0f);
                    chip.setTypeface(null, Typeface.BOLD);
                    chip.setGravity(Gravity.CENTER);
                    chip.setPadding(dp(14), dp(7), dp(14), dp(7));
                    GradientDrawable bg = UiHelper.roundedBackground(getActivity(), isActive ? active : UiHelper.tint(active, 0.08f), 999);
                    // The border is at least 1 px even on screens where dp(1) rounds to 0.
                    bg.setStroke(Math.max(1, dp(1)), active);
                    chip.setBackground(bg);
                    chip.setTextColor(isActive ? ColorContrastHelper.contrastingTextColor(active) : active);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMarginEnd(dp(8));
                    chip.setLayoutParams(lp);
                    final int filterMode = mode;
                    // Each chip's listener gets this fragment and the chip's own mode.
                    chip.setOnClickListener(new FilterClickListener(OrdersFragment.this, filterMode));
                    filterRow.addView(chip);
                }
            }
        }

        // Show the search bar while there are orders (to search them) or a query is active,
        // so it disappears along with the rest of the page when everything is empty.
        if (searchBar != null && resultsBar != null) {
            boolean hasOrders = !this.orders.isEmpty();
            boolean hasQuery = activeQuery != null;
            // The search bar stays visible while a query is active, even when there are no orders,
            // so the user can still clear the search.
            searchBar.setVisibility(hasOrders || hasQuery ? View.VISIBLE : View.GONE);
            resultsBar.setVisibility(hasQuery ? View.VISIBLE : View.GONE);
            if (hasQuery) {
                resultsText.setText(getString(R.string.orders_search_results_template, MessageBuilder.wrapWithPrefixSuffix(queryText)));
                // Chips are hidden during a search because search results ignore the status
                // filter.
                if (filterScroll != null) filterScroll.setVisibility(View.GONE);
            }
        }

        // With no orders at all, the general empty message is shown and no cards are built.
        if (this.orders.isEmpty()) {
            emptyText.setText(getString(R.string.orders_empty_message));
            emptyText.setVisibility(View.VISIBLE);
            return;
        }

        // When a search is active, search across every order regardless of the status
        // filter so a match can't hide behind it; otherwise apply the status filter.
        List filtered;
        if (activeQuery != null) {
            filtered = SearchUtils.filterOrders(this.orders, activeQuery);
        } else {
            int mode = selectedFilter;
            List source = this.orders;
            ArrayList matched = new ArrayList();
            if (source != null) {
                for (Object ob : source) {
                    OrderInfo o = (OrderInfo) ob;
                    if (o == null) continue;
                    // Mode 0 keeps every non-null order. Any other mode keeps only orders whose
                    // statusIndex equals the mode.
                    if (!(mode == 0) && !(UiHelper.statusIndex(o.status) == mode)) continue;
                    matched.add(o);
                }
            }
            filtered = matched;
        }
        if (filtered.isEmpty()) {
            // The message tells an empty search apart from an empty status filter. Both cases
            // still have orders loaded.
            emptyText.setText(getString(activeQuery != null ? R.string.orders_search_empty : R.string.orders_filter_empty));
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        emptyText.setVisibility(View.GONE);

        List<OrderInfo> rows = new ArrayList<OrderInfo>(filtered);
        // Sorting a copy leaves this.orders in its incoming order for later searches and
        // re-renders.
        Collections.sort(rows, new KeyedComparator(2));
        for (OrderInfo order : rows) {
            ViewGroup container = listContainer;
            // Captured as final so the card's click listener opens this specific order.
            final OrderInfo current = order;
            // The title falls back from displayId to rawId and then to a StringDecryptor constant.
            // Both ids must be non-null, because isEmpty is called on them.
            String title = current.displayId.isEmpty() ? (current.rawId.isEmpty() ? StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}) : current.rawId) : current.displayId;
            // An empty status is replaced by a StringDecryptor constant before the colour and
            // label are chosen.
            String status = current.status.isEmpty() ? StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}) : current.status;
            int statusColor = colorForStatus(status);

            // Card: status stripe + main order summary + device count/date.
            LinearLayout card = new LinearLayout(getActivity());
            card.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cardLp.setMargins(0, 0, 0, dp(6));
            card.setLayoutParams(cardLp);
            card.setBackgroundResource(R.drawable.elegant_card);
            card.setPadding(dp(10), dp(10), dp(12), dp(10));

            View stripe = new View(getActivity());
            stripe.setBackground(UiHelper.roundedBackground(getActivity(), statusColor, 2));
            LinearLayout.LayoutParams sLp = new LinearLayout.LayoutParams(dp(3), LinearLayout.LayoutParams.MATCH_PARENT);
            sLp.setMarginEnd(dp(10));
            card.addView(stripe, sLp);

            // Card content column.
            LinearLayout content = new LinearLayout(getActivity());
            content.setOrientation(LinearLayout.VERTICAL);
            card.addView(content, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

            // Top row: order label + status.
            LinearLayout topRow = new LinearLayout(getActivity());
            topRow.setOrientation(LinearLayout.HORIZONTAL);
            topRow.setGravity(Gravity.CENTER_VERTICAL);
            TextView titleText = new TextView(getActivity());
            titleText.setText(title);
            int textColor = UiHelper.TEXT;
            titleText.setTextColor(textColor);
            titleText.setTextSize(14.0f);
            titleText.setTypeface(null, Typeface.BOLD);
            titleText.setMaxLines(1);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            topRow.addView(titleText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            TextView statusText = new TextView(getActivity());
            int b = colorForStatus(status);
            StringFogImpl fog = StringDecryptor.fog;
            String statusLabel;
            // Three StringDecryptor constants select the completed, failed and partial labels, and
            // any other status reads as pending. The colour comes separately from colorForStatus.
            if (fog.decrypt(new byte[]{}, new byte[]{}).equals(status)) statusLabel = getString(R.string.orders_status_completed);
            else if (fog.decrypt(new byte[]{}, new byte[]{}).equals(status)) statusLabel = getString(R.string.orders_status_failed);
            else if (fog.decrypt(new byte[]{}, new byte[]{}).equals(status)) statusLabel = getString(R.string.orders_status_partial);
            else statusLabel = getString(R.string.orders_status_pending);
            statusText.setText(statusLabel);
            statusText.setTextColor(b);
            statusText.setTextSize(12.0f);
            statusText.setTypeface(null, Typeface.BOLD);
            statusText.setPadding(dp(8), dp(2), 0, dp(2));
            topRow.addView(statusText);
            content.addView(topRow);

            // Device meta and relative date.
            ArrayList devices = parseList(current.label);
            StringBuilder meta = new StringBuilder();
            // Zero devices adds no count, one device uses the singular string, and more devices
            // use the template with the count.
            if (devices.size() == 1) meta.append(getString(R.string.order_detail_devices_one));
            else if (devices.size() > 1) meta.append(getString(R.string.orders_card_devices_template, devices.size()));
            // Produce a relative "N ago" label; fall back to the raw date if unparseable.
            String date = current.timestamp;
            long ms;
            parse:
            {
                if (date != null) {
                    String trimmed = date.trim();
                    // Text shorter than the short pattern is skipped without trying to parse it.
                    if (trimmed.length() >= DateFormats.SHORT_PATTERN.length()) {
                        String[] patterns = {DateFormats.PATTERN, DateFormats.SHORT_PATTERN};
                        for (String pattern : patterns) {
                            try {
                                // A fresh non-lenient format is made for each pattern, and the
                                // long pattern is tried first. The device's own time zone is used
                                // for the timestamp.
                                DateFormat format = new SimpleDateFormat(pattern, Locale.US);
                                format.setTimeZone(TimeZone.getDefault());
                                format.setLenient(false);
                                ms = format.parse(trimmed).getTime();
                                // Breaking out of the labelled block skips the ms = -1 below once
                                // a pattern parses.
                                break parse;
                            } catch (ParseException e) {
                                // try the next pattern
                            }
                        }
                    }
                }
                // Reached only when the date is null, too short, or matches neither pattern.
                ms = -1L;
            }
            String when;
            // An unparsed date is shown as the trimmed raw text, and a null date shows nothing.
            if (ms < 0) {
                String raw = current.timestamp;
                when = raw == null ? "" : raw.trim();
            } else {
                // Future times clamp to 0 and read "just now". For example, 90 minutes gives an
                // hours label with 1, and 3000 minutes gives a days label with 2. 10080 minutes or
                // more shows the first ten characters of the timestamp.
                long minutes = Math.max(0L, (System.currentTimeMillis() - ms) / 60000L);
                if (minutes < 1L) when = getString(R.string.orders_time_just_now);
                else if (minutes < 60L) when = getString(R.string.orders_time_minutes_ago_template, (int) minutes);
                else if (minutes / 60L < 24L) when = getString(R.string.orders_time_hours_ago_template, (int) (minutes / 60L));
                else if (minutes / 1440L < 7L) when = getString(R.string.orders_time_days_ago_template, (int) (minutes / 1440L));
                else when = current.timestamp.length() >= 10 ? current.timestamp.substring(0, 10) : current.timestamp;
            }
            if (!when.isEmpty()) {
                // The separator is added only when both the device count and the time are present.
                if (meta.length() > 0) meta.append(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
                meta.append(when);
            }
            int muted = UiHelper.MUTED;
            // When there is neither a device count nor a time, no meta line is added.
            if (meta.length() > 0) {
                TextView metaView = new TextView(getActivity());
                metaView.setText(meta);
                metaView.setTextColor(muted);
                metaView.setTextSize(12.0f);
                metaView.setPadding(0, dp(3), 0, 0);
                content.addView(metaView);
            }

            // Bottom row: first device, extra count, note and chevron.
            LinearLayout buttonRow = new LinearLayout(getActivity());
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            buttonRow.setGravity(Gravity.CENTER_VERTICAL);
            buttonRow.setPadding(0, dp(4), 0, 0);

            // First device of the order.
            if (!devices.isEmpty()) {
                TextView firstDeviceText = new TextView(getActivity());
                String firstDevice = (String) devices.get(0);
                firstDeviceText.setText(MessageBuilder.wrapWithPrefixSuffix(firstDevice));
                firstDeviceText.setTextColor(textColor);
                firstDeviceText.setTextSize(12.5f);
                firstDeviceText.setTypeface(Typeface.MONOSPACE);
                // Left-to-right direction keeps the device identifier in order under right-to-left
                // locales.
                firstDeviceText.setTextDirection(View.TEXT_DIRECTION_LTR);
                buttonRow.addView(firstDeviceText);

                // "+N more" chip when an order spans several devices.
                if (devices.size() > 1) {
                    TextView more = new TextView(getActivity());
                    // Counts only the devices beyond the first one shown. For example, three
                    // devices give the template with 2.
                    String moreLabel = getString(R.string.orders_card_more_template, devices.size() - 1);
                    more.setText(MessageBuilder.wrapWithPrefixSuffix(moreLabel));
                    more.setTextColor(UiHelper.accentColor);
                    more.setTextSize(11.5f);
                    more.setTypeface(null, Typeface.BOLD);
                    more.setPadding(dp(7), dp(1), dp(7), dp(1));
                    more.setBackground(UiHelper.roundedBackground(getActivity(), UiHelper.tint(UiHelper.accentColor, 0.14f), 999));
                    LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    mlp.setMarginStart(dp(6));
                    buttonRow.addView(more, mlp);
                }
            }
            // Pushes the note + chevron to the trailing edge.
            buttonRow.addView(new View(getActivity()), new LinearLayout.LayoutParams(0, dp(1), 1.0f));

            // Optional compact trailing note.
            if (!current.note.isEmpty()) {
                // A note is shown only when it is non-empty, and it must be non-null for the
                // isEmpty check.
                TextView note = new TextView(getActivity());
                note.setText(MessageBuilder.wrapWithPrefixSuffix(current.note));
                note.setTextColor(muted);
                note.setTextSize(10.5f);
                note.setTypeface(Typeface.MONOSPACE);
                note.setTextDirection(View.TEXT_DIRECTION_LTR);
                buttonRow.addView(note);
            }

            ImageView chevron = UiHelper.tintedIcon(getActivity(), R.drawable.ic_el_chevron, muted, 14);
            LinearLayout.LayoutParams chevLp = new LinearLayout.LayoutParams(dp(14), dp(14));
            chevLp.setMarginStart(dp(4));
            buttonRow.addView(chevron, chevLp);
            content.addView(buttonRow);

            // Whole card opens the order detail dialog.
            card.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the order captured for this card, not whichever order the loop reached
                    // last.
                    OrderDetailDialogs.showOrderDetail(getActivity(), current);
                }
            });
            container.addView(card);
        }
    }


    // Show a loading state if nothing is cached, then load orders on a background thread.
    public final void loadOrders() {
        // A detached fragment has no context, so nothing is loaded.
        if (getActivity() == null) return;
        final Context app = getActivity().getApplicationContext();
        // The cache is read again here. The loading state replaces the empty message only when the
        // cache has no rows and the holder exists.
        if (SectionStore.load(app).isEmpty() && statusHolder != null) {
            if (emptyText != null) emptyText.setVisibility(View.GONE);
            statusHolder.showLoading(getString(R.string.state_loading));
        }
        // The worker gets this fragment, the application context and the value 13. It runs off the
        // main thread so the page stays responsive.
        new Thread(new BackgroundTask(this, app, 13)).start();
    }
}
