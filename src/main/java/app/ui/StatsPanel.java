/*
 * Builds a row of stat cards from the ScanHistory counts and shows a one-time long-press hint
 * popup. refresh() reloads the list when the gate fragment is attached, then rebuilds every card:
 * an "all" card showing the version count, an optional card for the depth count, and one card per
 * positive entry in seen. When there is more than one card, the "all" card stays fixed and the
 * rest scroll horizontally; the scroll offset and restoreKey are saved and handed to a posted
 * LoadTask. The current filter decides which card gets a tinted background.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnoren.checker.R;

import java.util.ArrayList;
import java.util.Map;

public final class StatsPanel {
    public final Activity activity;
    public final ScanHistory data;
    public final ResultLauncher dimens;
    public final LinearLayout container;
    public HorizontalScrollView scrollView;
    public int scrollX;
    public String restoreKey;
    /**
     * Set once by showHint and never cleared here, so the hint appears at most once per panel
     * instance.
     */
    public boolean hintShown;
    public final DialogViewHelper hintState = new DialogViewHelper(2);

    public StatsPanel(Activity activity, LinearLayout container, ScanHistory data, ResultLauncher dimens) {
        this.activity = activity;
        this.container = container;
        this.data = data;
        this.dimens = dimens;
    }

    /**
     * The bold flag picks between value and label styling: values are bold, while labels are
     * limited to one line and cut off with an ellipsis.
     */
    public final void addTextView(LinearLayout layout, String text, int color, float size, boolean bold) {
        TextView textView = new TextView(this.activity);
        textView.setText(text); textView.setTextColor(color); textView.setTextSize(size);
        if (bold) textView.setTypeface(null, Typeface.BOLD);
        textView.setGravity(Gravity.CENTER);
        if (!bold) { textView.setMaxLines(1); textView.setEllipsize(TextUtils.TruncateAt.END); }
        layout.addView(textView);
    }

    /**
     * Zero width with weight 1 makes cards share the container equally when added directly;
     * refresh replaces these params with fixed widths in the scrolling layout.
     */
    public final LinearLayout createCard() {
        LinearLayout card = new LinearLayout(this.activity); card.setOrientation(LinearLayout.VERTICAL); card.setGravity(Gravity.CENTER);
        card.setBackgroundResource(R.drawable.elegant_stat_card);
        ResultLauncher dimens = this.dimens; card.setPadding(dimens.toPixels(4), dimens.toPixels(8), dimens.toPixels(4), dimens.toPixels(7));
        card.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        return card;
    }

    /**
     * The key is stored as the view tag and passed to both click listeners, so each card can be
     * matched to its history entry.
     */
    public final LinearLayout createStatCard(int count, String key) {
        LinearLayout card = this.createCard(); card.setClickable(true);
        card.setOnLongClickListener(new ItemLongClickListener(this, key));
        card.setOnClickListener(new TwoTargetClickListener(this, key, 1)); card.setTag(key);
        int color = UiHelper.colorFor(key);
        // Only the card whose key equals the active filter is tinted, using its own colour at 14%
        // alpha.
        if (key.equals(this.data.filter)) {
            int backgroundColor = UiHelper.withAlpha(color, 0.14f);
            card.setBackground(UiHelper.roundedBackground(this.activity, backgroundColor, 14));
        }
        this.addTextView(card, String.valueOf(count), color, 17.0f, true);
        // A key equal to the decrypted value is labelled with the dyn_stat_invalid string; any
        // other key is shown as its own label.
        String label = StringDecryptor.fog.decrypt(new byte[0], new byte[0]).equals(key) ? this.dimens.fragment.getStringSafe(R.string.dyn_stat_invalid) : (StringDecryptor.fog.decrypt(new byte[0], new byte[0]).equals(key) ? StringDecryptor.fog.decrypt(new byte[0], new byte[0]) : key);
        this.addTextView(card, label, UiHelper.secondaryColor, 10.0f, false);
        return card;
    }

    public final void showHint(int[] position) {
        // The flag is set before the window-token and show checks, so a failed attempt still uses
        // up the single hint.
        if (this.hintShown || this.activity.isFinishing()) return;
        this.hintShown = true;
        int x = position[0]; int y = position[1];
        String hint = this.activity.getString(R.string.elg_long_press_hint);
        // Any popup still held by hintState is closed before a new one is built.
        this.hintState.dismissPopup();
        LinearLayout anchor = this.container;
        if (anchor == null || anchor.getWindowToken() == null) return;
        Context context = anchor.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout bubble = new LinearLayout(context);
        bubble.setOrientation(LinearLayout.HORIZONTAL); bubble.setGravity(Gravity.CENTER_VERTICAL); bubble.setBackgroundResource(R.drawable.elegant_hint_bubble);
        int paddingH = (int)(12.0f * density); int paddingV = (int)(9.0f * density); bubble.setPadding(paddingH, paddingV, paddingH, paddingV);
        ImageView imageView = new ImageView(context); imageView.setImageResource(R.drawable.ic_el_info);
        imageView.setColorFilter(UiHelper.primaryColor);
        int iconSize = (int)(15.0f * density);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.rightMargin = (int)(8.0f * density); bubble.addView(imageView, iconParams);
        TextView textView = new TextView(context); textView.setText(hint); textView.setTextSize(11.5f);
        textView.setTextColor(UiHelper.hintTextColor);
        bubble.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        PopupWindow popupWindow = new PopupWindow(bubble, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setTouchable(false); popupWindow.setOutsideTouchable(true); popupWindow.setFocusable(false);
        popupWindow.setElevation(8.0f * density);
        // Clamp the popup horizontally so it stays fully on screen
        int margin = (int)(10.0f * density);
        int screenW = context.getResources().getDisplayMetrics().widthPixels;
        int maxW = screenW - 2 * margin;
        // Measuring with AT_MOST before showing gives the real bubble width, capped at the screen
        // minus both margins, so the clamp below can use it.
        bubble.measure(View.MeasureSpec.makeMeasureSpec(maxW, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popW = bubble.getMeasuredWidth();
        // Centres the bubble on x, then clamps it. For example, with width 1080, margin 26, popW
        // 400 and x 1000, left starts at 800; 800 + 400 exceeds 1054, so left becomes 654.
        int left = x - popW / 2;
        if (left < margin) left = margin;
        if (left + popW > screenW - margin) left = screenW - margin - popW;
        // Shifts the bubble slightly below the given y so it does not sit directly on the touch
        // point.
        int offsetY = (int)(6.0f * density);
        // Convert screen coordinates into coordinates relative to the anchor's root view.
        int[] winOrigin = new int[2];
        anchor.getRootView().getLocationOnScreen(winOrigin);
        try { popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, left - winOrigin[0], y + offsetY - winOrigin[1]); }
        catch (RuntimeException e) { return; }
        // The popup and anchor are recorded so the detach listener and the delayed task posted 2.2
        // seconds later can dismiss it.
        this.hintState.target = popupWindow; this.hintState.content = anchor;
        DetachListener listener = new DetachListener(this.hintState);
        this.hintState.owner = listener; anchor.addOnAttachStateChangeListener(listener);
        ((Handler)this.hintState.root).postDelayed(new RunnableTask(this.hintState, 6), 2200L);
    }

    public final void refresh() {
        if (this.container == null || this.activity == null || this.data == null) return;
        String filter = this.data.filter;
        ResultLauncher dimens = this.dimens;
        ListLoader dataLoader = dimens.fragment.controller.submitter;
        // The list is reset and reloaded for the current filter only while the gate fragment is
        // attached.
        if (((ImeiCheckFragment) dataLoader.gate).isAttached()) { dataLoader.reset(); dataLoader.loadPage(filter); }
        // The old scroll position is read before removeAllViews drops the scroll view, so it can
        // be restored after the rebuild.
        if (this.scrollView != null) this.scrollX = this.scrollView.getScrollX();
        this.container.removeAllViews();
        ArrayList<LinearLayout> cards = new ArrayList<>();
        LinearLayout allCard = this.createCard();
        // A null filter means no category is selected, so the "all" card gets the primary-colour
        // tint instead.
        if (this.data.filter == null) allCard.setBackground(UiHelper.roundedBackground(this.activity, UiHelper.withAlpha(UiHelper.primaryColor, 0.14f), 14));
        allCard.setClickable(true); allCard.setOnLongClickListener(new ClearLongClickListener(this));
        allCard.setOnClickListener(new SingleTargetClickListener(this, 1));
        this.addTextView(allCard, String.valueOf(this.data.version), UiHelper.primaryColor, 17.0f, true);
        this.addTextView(allCard, this.dimens.fragment.getStringSafe(R.string.count_label_all), UiHelper.secondaryColor, 10.0f, false);
        cards.add(allCard);
        // The depth card is added only for a positive count, and it always comes right after the
        // "all" card.
        if (this.data.depth > 0) {
            String key = StringDecryptor.fog.decrypt(new byte[0], new byte[0]);
            cards.add(this.createStatCard(this.data.depth, key));
        }
        for (Map.Entry entry : this.data.seen.entrySet()) {
            // Entries with zero or negative counts produce no card.
            if ((Integer)entry.getValue() <= 0) continue;
            String key = (String)entry.getKey(); cards.add(this.createStatCard((Integer)entry.getValue(), key));
        }
        this.container.setOrientation(LinearLayout.HORIZONTAL);
        // With only the "all" card, there is nothing to scroll, so the else branch adds it with
        // its default weighted params, letting it fill the container.
        if (cards.size() > 1) {
            // The "all" card gets a fixed 74dp width outside the scroll view, so it stays visible
            // while the other cards scroll.
            LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(this.dimens.toPixels(74), LinearLayout.LayoutParams.WRAP_CONTENT);
            cards.get(0).setLayoutParams(firstParams); this.container.addView(cards.get(0));
            View view = new View(this.activity); view.setBackgroundColor(UiHelper.dividerColor);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = this.dimens.toPixels(6); params.rightMargin = this.dimens.toPixels(6);
            params.topMargin = this.dimens.toPixels(4); params.bottomMargin = this.dimens.toPixels(4);
            this.container.addView(view, params);
            LinearLayout row = new LinearLayout(this.activity); row.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 1; i < cards.size(); ++i) {
                params = new LinearLayout.LayoutParams(this.dimens.toPixels(80), LinearLayout.LayoutParams.WRAP_CONTENT);
                // Gaps of 6dp go between cards but not after the last one, so the row ends flush.
                if (i < cards.size() - 1) params.rightMargin = this.dimens.toPixels(6);
                ((View)cards.get(i)).setLayoutParams(params);
                row.addView((View)cards.get(i));
            }
            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this.activity);
            horizontalScrollView.setHorizontalScrollBarEnabled(false);
            // Fading edges hint that the row can be scrolled
            horizontalScrollView.setHorizontalFadingEdgeEnabled(true);
            horizontalScrollView.setFadingEdgeLength(this.dimens.toPixels(20));
            horizontalScrollView.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Weight 1 with zero width makes the scroll view take all the space left after the
            // "all" card and the divider.
            this.container.addView(horizontalScrollView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            this.scrollView = horizontalScrollView;
            int savedScrollX = this.scrollX;
            String pendingKey = this.restoreKey;
            // restoreKey is read once and cleared, so the pending target applies only to this
            // rebuild.
            this.restoreKey = null;
            // Posting delays the scroll restore until after layout, once the row has measured
            // widths.
            horizontalScrollView.post(new LoadTask(this, horizontalScrollView, savedScrollX, pendingKey, row));
        } else {
            for (LinearLayout card : cards) {
                this.container.addView(card);
            }
            // Clearing the reference stops the next refresh from reading the scroll offset of a
            // detached view.
            this.scrollView = null;
        }
    }
}
