/*
 * Builds a horizontal strip of count cards from a ScanCache. The strip has an "all" card showing
 * the total, then one card per positive count, each wired to click and long-press listeners keyed
 * by its state. rebuild tears down and recreates the strip on every call, saving the scroll offset
 * first and posting a restore task afterwards. When count cards exist, they go into a horizontal
 * scroll beside a pinned all card. showHint pops a one-time, non-touchable hint bubble near a
 * screen point and hands it to hintHolder for later dismissal.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

public final class StatBar {

    public final Activity activity;
    public final LinearLayout container;
    public final ResultsLauncher theme;
    public final ScanCache model;

    /**
     * Holds the scroll view from the last rebuild, or null when that rebuild needed no scrolling
     * row; the next rebuild reads it to save the offset.
     */
    public HorizontalScrollView scrollView;
    /**
     * Horizontal offset captured just before the strip is torn down, then passed to the restore
     * task posted at the end of rebuild.
     */
    public int scrollPosition;
    /**
     * Read once by the next rebuild that builds a scroll row and then cleared, so a key set here
     * affects only one restore.
     */
    public String restoreKey;

    public final StatusPanel hintHolder = new StatusPanel(2);
    /**
     * Set before any early exit in showHint, so the hint is attempted at most once per StatBar.
     */
    public boolean hintShown = false;

    public StatBar(Activity activity, LinearLayout container,
                    ScanCache model, ResultsLauncher theme) {
        this.activity = activity;
        this.container = container;
        this.model = model;
        this.theme = theme;
    }

    /**
     * Stat labels (the counts) are bold and may wrap; name labels are held to one line and
     * ellipsized at the end so long state names fit narrow cards.
     */
    public final void addLabel(LinearLayout parent, String text, int color, float size, boolean isStat) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(size);
        if (isStat) tv.setTypeface(null, android.graphics.Typeface.BOLD);
        tv.setGravity(Gravity.CENTER);
        if (!isStat) {
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
        }
        parent.addView(tv);
    }

    /**
     * Width 0 with weight 1 makes cards share the row equally; rebuild replaces this with fixed
     * widths when the strip scrolls. Padding values are dp converted by theme.toPx.
     */
    public final LinearLayout createCard() {
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        card.setBackgroundResource(R.drawable.elegant_stat_card);
        card.setPadding(theme.toPx(4), theme.toPx(8), theme.toPx(4), theme.toPx(7));
        card.setLayoutParams(new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return card;
    }

    /**
     * Both listeners carry the state key, so a tap and a long press act on this card's state; the
     * key is also stored as the view tag.
     */
    public final LinearLayout createCountCard(int count, final String state) {
        LinearLayout card = createCard();
        card.setClickable(true);
        card.setOnLongClickListener(new ItemLongClickListener(this, state));
        card.setOnClickListener(new ActionClickListener2(this, state, 1));

        card.setTag(state);

        int color = UiHelper.colorFor(state);

        // Only the card whose state equals the current model.label gets a 14% alpha tint of its
        // own color, marking the active selection.
        if (state.equals(model.label)) {
            int bgTint = UiHelper.withAlpha(color, 0.14f);
            card.setBackground(UiHelper.roundedBackground(activity, bgTint, 14));
        }

        addLabel(card, String.valueOf(count), color, 17f, true);

        // The raw state key is the default name; when the key matches a value from
        // Decryptor.fogger.decrypt, a substitute name is shown instead.
        String displayName = state;
        if (Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}).equals(state)) {
            displayName = theme.host.getStringSafe(R.string.dyn_stat_invalid);
        } else if (Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}).equals(state)) {
            displayName = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
        }
        addLabel(card, displayName, UiHelper.secondaryTextColor, 10f, false);
        return card;
    }

    /**
     * pinKeyLocation holds the screen x and y of the point the bubble should appear under. The
     * bubble is measured against the screen width less a 10dp margin on each side, centered on x
     * and clamped inside those margins. Example at density 2 on a 1080px screen: margin is 20 and
     * measured width is 300, so x 1000 gives left 850; since 850 + 300 exceeds 1060, left becomes
     * 760.
     */
    public final void showHint(int[] pinKeyLocation) {
        if (hintShown || activity.isFinishing()) return;
        hintShown = true;

        int touchX = pinKeyLocation[0];
        int touchY = pinKeyLocation[1];

        String message = activity.getString(R.string.elg_long_press_hint);

        hintHolder.clear();

        View pinButton = container;
        // Without an attached window token the popup cannot be shown, so the method stops here;
        // hintShown is already true by then.
        if (pinButton == null || pinButton.getWindowToken() == null) return;

        Context context = pinButton.getContext();
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout pop = new LinearLayout(context);
        pop.setOrientation(LinearLayout.HORIZONTAL);
        pop.setGravity(Gravity.CENTER_VERTICAL);
        pop.setBackgroundResource(R.drawable.elegant_hint_bubble);
        int ph = (int) (12 * density);
        int pv = (int) (9 * density);
        pop.setPadding(ph, pv, ph, pv);

        ImageView infoIcon = new ImageView(context);
        infoIcon.setImageResource(R.drawable.ic_el_info);
        infoIcon.setColorFilter(UiHelper.accentColor);
        int iconSize = (int) (15 * density);
        LinearLayout.LayoutParams iconLp =
                new LinearLayout.LayoutParams(iconSize, iconSize);
        iconLp.rightMargin = (int) (8 * density);
        pop.addView(infoIcon, iconLp);

        TextView txt = new TextView(context);
        txt.setText(message);
        txt.setTextSize(11.5f);
        txt.setTextColor(UiHelper.hintTextColor);
        pop.addView(txt, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        PopupWindow pw = new PopupWindow(pop,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The bubble ignores touches and takes no focus, so taps pass through to the views beneath
        // it.
        pw.setTouchable(false);
        pw.setOutsideTouchable(true);
        pw.setFocusable(false);
        pw.setElevation(8 * density);

        int margin = (int) (10 * density);
        int screenW = context.getResources().getDisplayMetrics().widthPixels;
        pop.measure(
                View.MeasureSpec.makeMeasureSpec(screenW - margin * 2,
                        View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int pw_w = pop.getMeasuredWidth();

        int left = touchX - pw_w / 2;
        if (left < margin) left = margin;
        if (left + pw_w > screenW - margin) left = screenW - margin - pw_w;

        int verticalGap = (int) (6 * density);
        int[] anchorLoc = new int[2];
        View rootView = pinButton.getRootView();
        rootView.getLocationOnScreen(anchorLoc);

        // Screen coordinates become offsets from the root view's on-screen origin, and the bubble
        // sits 6dp below the touch y.
        int x = left - anchorLoc[0];
        int y = touchY + verticalGap - anchorLoc[1];

        // If the window refuses the popup, the method returns before anything is stored in
        // hintHolder, so no detach listener or delayed action is registered.
        try {
            pw.showAtLocation(pinButton, Gravity.NO_GRAVITY, x, y);
        } catch (RuntimeException e) {
            return;
        }

        // Keep the popup with its anchor so it can be dismissed on detach or after a delay
        hintHolder.popup = pw;
        hintHolder.anchor = pinButton;
        HintDetachListener detachListener = new HintDetachListener(hintHolder);
        hintHolder.detachListener = detachListener;
        pinButton.addOnAttachStateChangeListener(detachListener);
        ((Handler) hintHolder.handler).postDelayed(new DeferredAction(hintHolder, 6), 2200L);
    }

    /**
     * Needs container, activity and model, and otherwise does nothing. Every call rebuilds all
     * cards from scratch.
     */
    public final void rebuild() {
        if (container == null || activity == null || model == null) return;
        String currentLabel = model.label;
        BatchSession batch = theme.host.batchController.session;
        // When the batch session's owner fragment is attached, its keys are reset to just the
        // current label before the cards are rebuilt.
        if (((ResultFragment) batch.owner).isAttached()) {
            batch.reset();
            batch.addKey(currentLabel);
        }

        // The offset must be read before removeAllViews detaches the old scroll view.
        if (scrollView != null) {
            scrollPosition = scrollView.getScrollX();
        }
        container.removeAllViews();

        ArrayList<LinearLayout> cards = new ArrayList<>();

        LinearLayout allCard = createCard();
        // A null model.label means no state is selected, so the all card gets the accent tint
        // instead of a count card.
        if (model.label == null) {
            int tintBg = UiHelper.withAlpha(UiHelper.accentColor, 0.14f);
            allCard.setBackground(UiHelper.roundedBackground(activity, tintBg, 14));
        }
        allCard.setClickable(true);
        allCard.setOnLongClickListener(new ClearLongClickListener(this));
        allCard.setOnClickListener(new RenewClickListener(this, 1));
        // The all card shows model.priority as its number; its long press opens results with a
        // null key.
        addLabel(allCard, String.valueOf(model.priority), UiHelper.accentColor, 17f, true);
        String allLabel = theme.host.getStringSafe(R.string.count_label_all);
        addLabel(allCard, allLabel, UiHelper.secondaryTextColor, 10f, false);
        cards.add(allCard);

        // The sequence count gets its own card right after the all card, ahead of the entries map,
        // and only when it is positive.
        if (model.sequence > 0) {
            String stateKey = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
            cards.add(createCountCard(model.sequence, stateKey));
        }

        // Cards follow the map's iteration order; zero or negative counts produce no card.
        for (Map.Entry<String, Integer> e : model.entries.entrySet()) {
            if (e.getValue() > 0) {
                cards.add(createCountCard(e.getValue(), e.getKey()));
            }
        }

        container.setOrientation(LinearLayout.HORIZONTAL);

        // cards always holds the all card, so this branch means there are no count cards. The all
        // card keeps its weighted full width, and scrollView is cleared so the next rebuild saves
        // no stale offset.
        if (cards.size() <= 1) {
            for (LinearLayout card : cards) {
                container.addView(card);
            }
            scrollView = null;
            return;
        }

        // With count cards present, the all card is pinned at 74dp outside the scroll, followed by
        // a 1px divider with 6dp side margins and 4dp vertical margins.
        LinearLayout fixedAllCard = cards.get(0);
        LinearLayout.LayoutParams allLp = new LinearLayout.LayoutParams(
                theme.toPx(74), ViewGroup.LayoutParams.WRAP_CONTENT);
        fixedAllCard.setLayoutParams(allLp);
        container.addView(fixedAllCard);

        View divider = new View(activity);
        divider.setBackgroundColor(UiHelper.dividerColor);
        LinearLayout.LayoutParams divLp = new LinearLayout.LayoutParams(
                1, LinearLayout.LayoutParams.MATCH_PARENT);
        divLp.leftMargin = theme.toPx(6);
        divLp.rightMargin = theme.toPx(6);
        divLp.topMargin = theme.toPx(4);
        divLp.bottomMargin = theme.toPx(4);
        container.addView(divider, divLp);

        LinearLayout scrollContent = new LinearLayout(activity);
        scrollContent.setOrientation(LinearLayout.HORIZONTAL);

        // Count cards from index 1 on get a fixed 80dp width and 6dp gaps between them; the last
        // card has no trailing gap.
        for (int i = 1; i < cards.size(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(theme.toPx(80),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i < cards.size() - 1) {
                lp.rightMargin = theme.toPx(6);
            }
            cards.get(i).setLayoutParams(lp);
            scrollContent.addView(cards.get(i));
        }

        final HorizontalScrollView hscroll = new HorizontalScrollView(activity);
        hscroll.setHorizontalScrollBarEnabled(false);
        hscroll.setHorizontalFadingEdgeEnabled(true);
        hscroll.setFadingEdgeLength(theme.toPx(20));
        hscroll.addView(scrollContent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Width 0 and weight 1 let the scroll view take whatever width remains after the pinned
        // card and divider.
        container.addView(hscroll, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        scrollView = hscroll;

        // The saved offset and key are copied into the posted task, and restoreKey is cleared so
        // it is not reused. Posting defers the restore until the view's queue runs it, after this
        // rebuild returns.
        final int restoreX = scrollPosition;
        final String restore = restoreKey;
        restoreKey = null;
        hscroll.post(new ResultFragmentTask(this, hscroll, restoreX, restore, scrollContent));
    }
}
