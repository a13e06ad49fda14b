package app.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnoren.checker.R;

/** The views of the batch panel of the check screen: buttons, progress, stats row, status, log and result list. */
public final class ResultViews {
    public final Activity activity;
    public final ServiceConfig config;

    public ProgressBar progressBar;
    public LinearLayout statsRow;
    public Button actionButtonA;
    public Button clearButton;
    public Button saveAsButton;
    public Button copyButton;
    public TextView statusView;
    public TextView summaryView;
    public TextView sourceHintView;
    public TextView logView;
    public TextView clockView;
    public LinearLayout listContainer;
    public SearchBar styleHolder;
    public TextView allCountView;
    public TextView unlockedView;
    public TextView lockedView;
    public TextView unknownView;
    public TextView invalidView;

    public ResultViews(Activity activity, ServiceConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public static LinearLayout.LayoutParams matchWidthParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The elapsed-time label next to the status line (hidden until a timer runs). */
    public static TextView createClockView(Activity activity) {
        TextView clock = new TextView(activity);
        clock.setTextSize(12.0F);
        clock.setTypeface(Typeface.MONOSPACE);
        clock.setTextColor(UiHelper.subtitleColor);
        clock.setVisibility(View.GONE);
        return clock;
    }

    public final void applySideMargins(LinearLayout.LayoutParams params) {
        int side = UiHelper.dp(activity, 10);
        params.leftMargin = side;
        params.rightMargin = side;
    }

    /** A row button of equal width; withMargin leaves a gap after it. */
    public final Button createButton(String text, int color, boolean withMargin) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextColor(color);
        button.setAllCaps(false);
        button.setTextSize(14.0F);
        button.setBackgroundResource(R.drawable.elegant_btn_soft);
        button.setStateListAnimator(null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, UiHelper.dp(activity, 48), 1.0F);
        if (withMargin) params.rightMargin = UiHelper.dp(activity, 8);
        button.setLayoutParams(params);
        return button;
    }

    /** Adds a counter cell (value over label) to the stats row and returns its value view. */
    public final TextView addStat(int color, String label, boolean divider) {
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setBackgroundResource(R.drawable.elegant_stat_card);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
        if (divider) params.rightMargin = UiHelper.dp(activity, 6);
        cell.setLayoutParams(params);
        TextView value = new TextView(activity);
        value.setText("0");
        value.setTextColor(color);
        value.setTextSize(16.0F);
        value.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        value.setGravity(Gravity.CENTER);
        cell.addView(value);
        TextView name = new TextView(activity);
        name.setText(label);
        name.setTextColor(UiHelper.subtitleColor);
        name.setTextSize(10.0F);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine(true);
        cell.addView(name);
        statsRow.addView(cell);
        return value;
    }

    public final void showResultActions(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        if (copyButton != null) copyButton.setVisibility(visibility);
        if (saveAsButton != null) saveAsButton.setVisibility(visibility);
    }

    public final void setButtonsEnabled(boolean enabled) {
        showResultActions(enabled);
        if (copyButton != null) copyButton.setEnabled(enabled);
        if (saveAsButton != null) saveAsButton.setEnabled(enabled);
    }

    public final void setStatusText(String text) {
        if (statusView == null) return;
        statusView.setText(text);
        statusView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Switches the progress bar to a determinate bar of total steps (indeterminate while total is 0). */
    public final void updateProgress(int total) {
        if (progressBar == null) return;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(total <= 0);
        if (total > 0) progressBar.setMax(total);
    }

    public final void setProgress(int done) {
        if (progressBar == null) return;
        if (done <= 0 && progressBar.isIndeterminate()) return;
        progressBar.setProgress(done);
    }

    public final void updateCounts(int all, int unlocked, int locked, int unknown, int invalid) {
        setCount(allCountView, all);
        setCount(unlockedView, unlocked);
        setCount(lockedView, locked);
        setCount(unknownView, unknown);
        setCount(invalidView, invalid);
    }

    public static void setCount(TextView view, int count) {
        if (view != null) view.setText(String.valueOf(count));
    }
}
