/*
 * A horizontal search field made of a tinted icon, an EditText taking the remaining width, a
 * hidden match counter and a hidden clear button. ClearButtonWatcher toggles the clear button and
 * reposts clearRunnable on each edit. RenewClickListener and EditorActionHandler handle the clear
 * button and the IME search action. The owner sets queryListener and calls updateCount with
 * results, and pending clearRunnable posts are dropped when the view leaves its window.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoren.checker.R;

public final class SearchBar extends LinearLayout {

    public static final int DEFAULT_MODE = 0;

    public final EditText input;
    public final TextView countView;
    /**
     * ClearButtonWatcher removes and reposts this same instance, which is what lets
     * removeCallbacks cancel the earlier post.
     */
    public final TaskRunner clearRunnable;
    public QueryListener queryListener;

    public SearchBar(Context ctx) {
        super(ctx);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        setBackgroundResource(R.drawable.elegant_input);
        setPadding(dp(12), 0, dp(4), 0);

        ImageView search = new ImageView(ctx);
        search.setImageResource(R.drawable.ic_el_search);
        search.setImageTintList(ColorStateList.valueOf(UiHelper.accentColor));
        LayoutParams sLp = new LayoutParams(dp(16), dp(16));
        sLp.rightMargin = dp(9);
        addView(search, sLp);

        input = new EditText(ctx);
        input.setHint(R.string.elg_search_in_results_hint);
        input.setHintTextColor(UiHelper.accentColor);
        input.setTextColor(UiHelper.textColor);
        input.setTextSize(13f);
        input.setSingleLine(true);
        input.setBackground(null);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setPadding(0, 0, 0, 0);
        // Width 0 with weight 1 makes the input take whatever space the icon, counter and clear
        // button leave.
        LayoutParams iLp = new LayoutParams(0, dp(44), 1);
        addView(input, iLp);

        countView = new TextView(ctx);
        countView.setTextSize(12f);
        countView.setTypeface(Typeface.MONOSPACE);
        countView.setTextColor(UiHelper.accentColor);
        countView.setVisibility(GONE);
        LayoutParams cLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cLp.leftMargin = dp(8);
        addView(countView, cLp);

        ImageView clear = new ImageView(ctx);
        clear.setImageResource(R.drawable.ic_el_close);
        clear.setImageTintList(ColorStateList.valueOf(UiHelper.accentColor));
        int pad = dp(10);
        clear.setPadding(pad, pad, pad, pad);
        clear.setContentDescription(ctx.getString(R.string.elg_clear_search));
        clear.setClickable(true);
        clear.setFocusable(true);
        clear.setVisibility(GONE);
        clear.setOnClickListener(new RenewClickListener(this, 5));
        addView(clear, new LayoutParams(dp(36), dp(36)));

        // Must exist before any text change reaches the watcher, which posts it.
        clearRunnable = new TaskRunner(this, 7);

        ClearButtonWatcher watcher = new ClearButtonWatcher(this, clear);
        input.addTextChangedListener(watcher);

        input.setOnEditorActionListener(new EditorActionHandler(this, 3));
    }

    public void setOnQueryChanged(QueryListener listener) {
        this.queryListener = listener;
    }

    public void setQuery(String q) {
        input.setText(q == null ? "" : q);
        // Puts the cursor at the end of the new text. Setting the text also fires the watcher, so
        // this schedules clearRunnable just as typing does.
        input.setSelection(input.getText().length());
    }

    /**
     * Hides the counter when the trimmed query is empty. When matches is 0 it shows the no-match
     * text in the error colour; otherwise it shows both numbers in the success colour, e.g.
     * matches 3 and total 40 fill the template with the formatted 3 and 40.
     */
    public final void updateCount(int matches, int total) {
        String q = UiHelper.trim(input.getText());
        if (q.isEmpty()) {
            countView.setVisibility(GONE);
            return;
        }
        countView.setVisibility(VISIBLE);
        if (matches == 0) {
            countView.setText(R.string.elg_search_no_match);
            countView.setTextColor(UiHelper.errorColor);
        } else {
            String tpl = getContext().getString(R.string.elg_search_count_template,
                    UiHelper.formatNumber(matches), UiHelper.formatNumber(total));
            countView.setText(tpl);
            countView.setTextColor(UiHelper.successColor);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Dropping the pending post keeps clearRunnable from running for a detached view.
        removeCallbacks(clearRunnable);
        super.onDetachedFromWindow();
    }

    public final int dp(int value) { return UiHelper.toPx(getContext(), value); }
}
