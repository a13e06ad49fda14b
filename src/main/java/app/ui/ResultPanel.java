/*
 * Builds and updates the result area of a check screen: it starts a check, draws the outcome into
 * a LinearLayout container and reports completion. startCheck clears the container, starts the
 * elapsed timer, marks the AlertHelper busy, resolves a cache key for the query signature and
 * hands the work to a ResultRunnable on the executor. The outcome comes back through
 * handleResponse or finishWithError, which hide the progress bar and draw an error, pending or
 * success view. Both end in notifyDone, which clears the busy flags, can post a notification when
 * no activity is started and can stop the background service. The host is always treated as a
 * ResultFragment, and the CheckLog state keeps the shown message and the save-button flags.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.core.lifecycle.BackgroundCheckService;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

public final class ResultPanel {

    /**
     * Prefix joined with session.appId in cacheKeyBase to name the preference entry that stores a
     * cache key for each app.
     */
    public static final String KEY_PREFIX = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});

    public final ColorContrastHelper cardStyle = UiHelper.screenContrast;
    /**
     * Signature of the query that produced cacheKey; when a new query's signature differs, the
     * cached key and size are dropped.
     */
    public String lastQueryKey;
    /**
     * Reset to null at each startCheck and rebuilt in the success view; kept so that an earlier
     * button can be removed from its parent before a new one is added.
     */
    public Button folderButton;
    /**
     * Shared by the copy and share buttons, which pass it to ActionClickListener with action 0 or
     * 1.
     */
    public final ResultCallback clickHandler = new ResultCallback(this, 3);
    public final Activity activity;
    public final ResultHost host;
    public final ServiceConfig session;
    public final CheckLog state;
    public final LinearLayout container;
    public final ProgressBar progressBar;
    public final ElapsedTimer progressTimer;
    public final ExecutorService executor;
    public final Handler handler;
    public final AlertHelper checkState;
    /**
     * In-memory cache key, reused by startCheck together with cachedResult while the query
     * signature stays the same.
     */
    public String cacheKey;
    public Size cachedResult;

    public ResultPanel(Activity activity, ServiceConfig session, CheckLog state,
            LinearLayout container, ProgressBar progressBar, TextView statusText,
            ExecutorService executor, Handler handler, AlertHelper checkState,
            ResultHost host) {
        this.activity = activity;
        this.session = session;
        this.state = state;
        this.container = container;
        this.progressBar = progressBar;
        this.executor = executor;
        this.handler = handler;
        this.checkState = checkState;
        this.host = host;
        // The timer writes into statusText; the panel keeps no other reference to that view.
        this.progressTimer = new ElapsedTimer(activity, handler, statusText);
    }

    /**
     * Builds a full-width, selectable monospaced card whose text is the message run through
     * TextFormatter.format with a fresh ColorContrastHelper, with 16dp padding and a 12dp top
     * margin; the caller adds it to a layout.
     */
    public final TextView createCard(int textColor, String message) {
        Activity a = activity;
        TextView tv = new TextView(a);
        tv.setText(message);
        tv.setTextColor(textColor);
        tv.setTextSize(15f);
        tv.setTypeface(Typeface.MONOSPACE);
        ColorContrastHelper colors = new ColorContrastHelper();
        Pattern keyValuePattern = TextFormatter.keyValuePattern;
        Context ctx = tv.getContext();
        tv.setTypeface(Typeface.MONOSPACE);
        tv.setLineSpacing(UiHelper.dp(ctx, 8), 1f);
        // Replaces the plain text set above with the formatted version.
        tv.setText(TextFormatter.format(ctx, message, colors));
        tv.setTextIsSelectable(true);
        UiHelper.applyTextDefaults(tv);
        tv.setBackgroundResource(R.drawable.elegant_card);
        int pad = UiHelper.dp(a, 16);
        tv.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = UiHelper.dp(a, 12);
        tv.setLayoutParams(lp);
        return tv;
    }

    /**
     * Appends a small bold muted line under the current content; a null text, which callers pass
     * when their charge flag is off, or a detached fragment adds nothing.
     */
    public final void addNote(String text) {
        if (text == null || !((ResultFragment) host).isAttached()) return;
        Activity a = activity;
        TextView tv = new TextView(a);
        tv.setText(text);
        tv.setTextColor(UiHelper.mutedTextColor);
        tv.setTextSize(13f);
        tv.setTypeface(null, Typeface.BOLD);
        int hPad = UiHelper.dp(a, 4);
        tv.setPadding(hPad, UiHelper.dp(a, 8), hPad, 0);
        container.addView(tv);
    }

    /**
     * Resets the views and progress counters, then picks the cache key for this query: the
     * in-memory key if the signature is unchanged, otherwise a key stored in preferences,
     * otherwise a new random UUID that is saved with the size. The ResultRunnable is given that
     * key and the size that goes with it.
     */
    public final void startCheck(Map<String, String> queryParams, Size size) {
        state.finished = false;
        folderButton = null;
        progressBar.setVisibility(View.VISIBLE);
        container.removeAllViews();
        progressTimer.start(System.currentTimeMillis());
        AlertHelper cs = checkState;
        cs.isBusy = true;
        cs.isPending = false;
        // The progress counters are static on BackgroundCheckService, so they are reset here
        // before the new check reports any progress.
        BackgroundCheckService.progress = 0;
        BackgroundCheckService.maxProgress = 0;
        // Signature built from the app id, an empty list and the query parameters; it is used both
        // to detect a changed query and to check the stored key.
        String key = CheckController.computeSignature(session.appId, new ArrayList<String>(), queryParams);
        // Example: after a check with parameters A, a check with parameters B gives a different
        // signature, so all three cached fields are cleared and the preference path below runs.
        if (cacheKey != null && !key.equals(lastQueryKey)) {
            cacheKey = null; lastQueryKey = null; cachedResult = null;
        }
        String ck;
        Size curSize = size;
        if (cacheKey != null) {
            ck = cacheKey;
            // The cached size replaces the size passed in, so a repeated query keeps the size it
            // was first saved with.
            curSize = cachedResult;
        } else {
            Context ctx = activity;
            String ckeyPref = cacheKeyBase();
            String stored = PrefStore.getVerifiedValue(ctx, ckeyPref, key);
            // When getVerifiedValue returns empty, a fresh UUID is created and saved along with
            // the signature and the size.
            if (stored.isEmpty()) {
                ck = UUID.randomUUID().toString();
                String ksuf = cacheKeyBase();
                String va;
                if (size != null) {
                    // Example: a size of 3 by 5 is saved as "3:5"; a null size is saved as an
                    // empty string.
                    va = size.width + ":" + size.height;
                } else {
                    va = "";
                }
                PrefStore.saveEntry(ctx, ksuf, ck, key, va);
            } else {
                ck = stored;
                String ssuf = cacheKeyBase();
                // The size saved with the key is read back from the same data preferences, under
                // the base key plus extraSuffix, and parsed by Size.parse.
                SharedPreferences prefs = ctx.getSharedPreferences(PrefStore.dataPrefName, Context.MODE_PRIVATE);
                String dv = prefs.getString(ssuf + PrefStore.extraSuffix, "");
                curSize = Size.parse(dv);
            }
            cacheKey = ck;
            lastQueryKey = key;
            cachedResult = curSize;
        }
        // The work runs on the executor, so startCheck returns before any response arrives.
        ResultRunnable task = new ResultRunnable(this, activity, queryParams, curSize, ck, 0, 1);
        executor.execute(task);
    }
    /**
     * Returns the string resource, or an empty string when the activity is null or the lookup
     * throws, so callers never get null.
     */
    public final String getStringSafe(int id) {
        try {
            Context c = activity;
            if (c != null) return c.getString(id);
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * Clears the busy and pending flags, then posts a result notification only when
     * BaseActivity.startedCount is zero or less and a context exists. If the AlertHelper's isDone
     * flag is set, the background service is asked to stop and the flag is cleared, so the stop is
     * requested once.
     */
    public final void notifyDone(String summary, boolean success) {
        AlertHelper cs = checkState;
        cs.isBusy = false;
        cs.isPending = false;
        Context ctx = activity;
        // Labeled block: break notification skips only the notification, and the service stop
        // below still runs.
        notification:
        if (BaseActivity.startedCount <= 0 && ctx != null) {
            String ch = BackgroundCheckService.ongoingChannelId;
            int tid = success ? R.string.bg_check_done_success_title
                    : R.string.bg_check_done_fail_title;
            String title;
            try {
                title = ctx.getString(tid);
            } catch (Exception ignored) {
                // No notification when the title can't be loaded
                break notification;
            }
            BackgroundCheckService.showResultNotification(ctx, title, summary);
        }
        if (cs.isDone && ctx != null) {
            BackgroundCheckService.stopIfOwner(ctx, cs);
            cs.isDone = false;
        }
    }

    /**
     * Clears the container and shows one bold message card in the error color, on a 10% alpha tint
     * of that color, with a 1dp border in the full color and an alert icon.
     */
    public final void showError(String message) {
        ViewGroup root = (ViewGroup) container;
        root.removeAllViews();
        Activity a = activity;
        TextView tv = new TextView(a);
        int red = UiHelper.errorColor;
        tv.setTextColor(red);
        tv.setTextSize(14f);
        tv.setText(message);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        int pad = UiHelper.dp(a, 14);
        tv.setPadding(pad, pad, pad, pad);
        int bgColor = UiHelper.withAlpha(red, 0.10f);
        GradientDrawable bg = UiHelper.roundedBackground(a, bgColor, 14);
        bg.setStroke(UiHelper.dp(a, 1), red);
        tv.setBackground(bg);
        UiHelper.addIcon(tv, R.drawable.ic_el_alert, red, 18, 10);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = UiHelper.dp(a, 12);
        tv.setLayoutParams(lp);
        root.addView(tv);
    }
    /**
     * Joins the silver and gold charge parts, each formatted with Locale.US from its resource
     * pattern, and puts SEP between them only when both are present; when neither amount is
     * positive, the not-charged string is returned. Example: silver 5 and gold 0 gives only the
     * silver part, while 0 and 0 gives the not-charged text.
     */
    public final String formatCharges(int silverCpw, int goldCpw) {
        String silverLabel = getStringSafe(R.string.dyn_charged_silver_part);
        String goldLabel = getStringSafe(R.string.dyn_charged_gold_part);
        String SEP = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
        String NOT_CHARGED = getStringSafe(R.string.dyn_charged_none);
        StringBuilder sb = new StringBuilder();
        if (silverCpw > 0) {
            sb.append(String.format(Locale.US, silverLabel, UiHelper.formatCoins(silverCpw)));
        }
        if (goldCpw > 0) {
            if (sb.length() > 0) sb.append(SEP);
            sb.append(String.format(Locale.US, goldLabel, UiHelper.formatCoins(goldCpw)));
        }
        return sb.length() > 0 ? sb.toString() : NOT_CHARGED;
    }

    /**
     * Stops the timer, hides the progress bar, shows the error and reports failure; retryCheck on
     * the host sits in finally, so it is called even if one of those UI steps throws.
     */
    public final void finishWithError(String errorMsg) {
        ResultHost hostLocal = host;
        progressTimer.stop(-1L);
        try {
            progressBar.setVisibility(View.GONE);
            showError(errorMsg);
            notifyDone(errorMsg, false);
        } finally {
            ((ResultFragment) hostLocal).retryCheck();
        }
    }

    /**
     * Preference key for this app's stored cache entry; handleResponse also removes it on a price
     * change, so the next check makes a new key.
     */
    public final String cacheKeyBase() {
        return KEY_PREFIX + session.appId;
    }

    /**
     * Draws a check response. A detached fragment only resets the AlertHelper with the application
     * context and draws nothing. Otherwise a null response or a false flagA shows an error, a
     * valueText of "pending" shows a pending card and starts an order sync, and anything else
     * shows the success view; every attached path ends in notifyDone.
     */
    public final void handleResponse(DisplayConfig resp, Size size) {
        ResultHost hostLocal = host;
        Context ctx = activity;
        ResultFragment frag = (ResultFragment) hostLocal;
        if (!frag.isAttached()) {
            // When the activity reference is null, reset receives null.
            Context appCtx = ctx != null ? ctx.getApplicationContext() : null;
            checkState.reset(appCtx);
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (resp == null) {
            String msg = getStringSafe(R.string.dyn_error_unexpected_response);
            showError(msg);
            notifyDone(msg, false);
            return;
        }
        if (!resp.flagA) {
            // Non-empty server text in extraText takes precedence over the generic check-failed
            // message.
            String msg = resp.extraText.isEmpty() ? getStringSafe(R.string.dyn_error_check_failed)
                    : resp.extraText;
            showError(msg);
            notifyDone(msg, false);
            // On a price change, the stored cache key is removed so the next check gets a new one,
            // and new price parameters are loaded into the fragment.
            if (!resp.flagA && "price_changed".equals(resp.linkText)) {
                PrefStore.removeEntry(ctx, cacheKeyBase());
                Activity a = frag.getActivity();
                if (frag.isAttached() && a != null) {
                    ServiceParams params = UiHelper.loadServiceParams(a, frag.args.key);
                    if (params != null) {
                        // Null parameter values become 0.
                        frag.accentColor = params.timeoutMillis != null ? params.timeoutMillis : 0;
                        frag.goldCoins = params.maxAgeSeconds != null ? params.maxAgeSeconds : 0;
                    }
                    // While a check is running, the label update is deferred by setting
                    // pendingPriceUpdate instead of updating now.
                    if (frag.checkRunning) {
                        frag.pendingPriceUpdate = true;
                    } else {
                        frag.updatePriceLabel(frag.priceMultiplier);
                    }
                    if (size != null) {
                        Size newSize = Size.scaled(frag.args.compact, frag.accentColor,
                                frag.goldCoins, frag.priceMultiplier);
                        // The reopen toast shows when no scaled size can be made or the new size
                        // is no larger than the old one in both width and height. Example: old 4x4
                        // with new 4x3 shows the toast, while new 5x3 does not, because the width
                        // grew.
                        if (newSize == null || newSize.width <= size.width && newSize.height <= size.height) {
                            String shortMsg = frag.getStringSafe(R.string.dyn_error_price_reopen);
                            Toast.makeText(a, shortMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            return;
        }
        // The pending branch shows extraText or the default pending string, followed by the batch
        // id when noteText is not empty.
        if ("pending".equals(resp.valueText)) {
            String batchMsg = resp.extraText.isEmpty()
                    ? getStringSafe(R.string.dyn_order_pending_default)
                    : resp.extraText;
            String batchId = resp.noteText;
            if (frag.isAttached()) {
                ((ViewGroup) container).removeAllViews();
                String BATCH_LABEL = getStringSafe(R.string.dyn_batch_id_label);
                String SEP = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
                StringBuilder batchSb = new StringBuilder();
                batchSb.append(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
                batchSb.append(batchMsg);
                // The batch line is added only when batchId is not empty, on its own line as
                // label, separator and id.
                batchSb.append(batchId.isEmpty() ? "" : "\n" + BATCH_LABEL + SEP + batchId);
                String pmsg = batchSb.toString();
                int pColor = UiHelper.pendingColor;
                TextView pendingTv = createCard(pColor, pmsg);
                // Replaces the text formatted by createCard with styleText of the same message, in
                // the default typeface at 14sp.
                pendingTv.setText(UiHelper.styleText(pmsg));
                pendingTv.setTypeface(Typeface.DEFAULT);
                pendingTv.setTextSize(14f);
                UiHelper.addIcon(pendingTv, R.drawable.ic_el_hourglass, pColor, 18, 10);
                ((ViewGroup) container).addView(pendingTv);
                CheckLog st0 = state;
                st0.message = pmsg;
            }
            String balLine = "";
            // flagB controls the charge note; when it is false, balLine is null and addNote adds
            // nothing.
            if (resp.flagB) {
                String chSilverGold = formatCharges(resp.throwCount, resp.whileCount);
                int breakVal = resp.breakCount;
                // A breakCount above 1 uses the devices template with the count as a second
                // argument, and 0 or 1 uses the single template. If the resource lookup fails,
                // balLine stays empty, and addNote then adds an empty line.
                if (breakVal > 1) {
                    Object[] bArgs = new Object[]{chSilverGold, UiHelper.formatCoins(breakVal)};
                    try {
                        balLine = activity.getString(R.string.dyn_charged_line_devices_template, bArgs);
                    } catch (Throwable ignored2) {}
                } else {
                    Object[] bArgs = new Object[]{chSilverGold};
                    try {
                        balLine = activity.getString(R.string.dyn_charged_line_template, bArgs);
                    } catch (Throwable ignored2) {}
                }
            } else {
                balLine = null;
            }
            addNote(balLine);
            // Reported as a success even though the reply is pending.
            notifyDone(batchMsg, true);
            // Type 0 runs the guarded order sync, so order data is refreshed in the background
            // after a pending reply.
            BackgroundTask fetchTask = new BackgroundTask(ctx, 0);
            executor.execute(fetchTask);
            return;
        }
        // Success
        if (frag.isAttached()) {
            ((ViewGroup) container).removeAllViews();
            CheckLog st = state;
            // state.message starts with the title and gains the summary line when one is shown.
            st.message = resp.titleText;
            // categoryName is read as the color for the badge icon and the badge title.
            int accent = UiHelper.parseColor(resp.categoryName);
            // The badge, with its shield icon and the summary as title, appears only when
            // summaryText is not empty.
            if (!resp.summaryText.isEmpty()) {
                String ssummary = resp.summaryText;
                Activity a = activity;
                LinearLayout badge = new LinearLayout(a);
                badge.setOrientation(LinearLayout.VERTICAL);
                badge.setGravity(Gravity.CENTER);
                int bpad = UiHelper.dp(a, 22);
                badge.setPadding(bpad, bpad, bpad, bpad);
                badge.setBackgroundResource(R.drawable.elegant_card_hero);
                badge.setElevation(UiHelper.dp(a, 1));
                int cSize = UiHelper.dp(a, 56);
                View ic = UiHelper.iconCircle(a, R.drawable.ic_el_shield, accent, 56);
                int ip = UiHelper.dp(a, 16);
                ic.setPadding(ip, ip, ip, ip);
                ic.setBackground(UiHelper.roundedBackground(a, UiHelper.withAlpha(accent, 0.14f), 999));
                LinearLayout.LayoutParams iclp = new LinearLayout.LayoutParams(cSize, cSize);
                iclp.bottomMargin = UiHelper.dp(a, 12);
                ic.setLayoutParams(iclp);
                badge.addView(ic);
                TextView badgeTitle = new TextView(a);
                badgeTitle.setText(ssummary);
                badgeTitle.setTextColor(accent);
                badgeTitle.setTextSize(22f);
                badgeTitle.setTypeface(null, Typeface.BOLD);
                badgeTitle.setGravity(Gravity.CENTER);
                badge.addView(badgeTitle);
                ((ViewGroup) container).addView(badge);
                CheckLog st1 = state;
                st1.message += "\n" + resp.summaryText;
            }
            String statusLabel = resp.titleText;
            int sucColor = UiHelper.successColor;
            TextView card = createCard(sucColor, statusLabel);
            ((ViewGroup) container).addView(card);
            String textNote = "";
            // flagC, with enumCount and finalCount, drives the charge note in the success view, as
            // flagB does in the pending view.
            if (resp.flagC) {
                Object[] args2 = new Object[]{formatCharges(resp.enumCount, resp.finalCount)};
                try {
                    textNote = activity.getString(R.string.dyn_charged_line_template, args2);
                } catch (Throwable ignored3) {}
            } else {
                textNote = null;
            }
            addNote(textNote);
            String FMT_CPS = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
            String FMT_TXT = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
            // session.optionList decides which of the copy, share and save buttons appear; each is
            // matched against a fixed string.
            ArrayList<String> controls = session.optionList;
            boolean hasFmtCps = controls.contains(FMT_CPS);
            boolean hasFmtTxt = controls.contains(FMT_TXT);
            if (hasFmtCps || hasFmtTxt) {
                LinearLayout actions = new LinearLayout(activity);
                actions.setOrientation(LinearLayout.HORIZONTAL);
                actions.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                alp.topMargin = UiHelper.dp(activity, 14);
                actions.setLayoutParams(alp);
                int btnH = UiHelper.dp(activity, 46);
                ColorContrastHelper cst = UiHelper.screenContrast;
                String CG_COPY = ButtonFactory.clipLabel;
                ResultCallback handler = clickHandler;
                if (hasFmtCps) {
                    Activity a = activity;
                    String lbl = a.getString(R.string.dyn_btn_copy_results);
                    View copy = ButtonFactory.createButton(a, lbl, R.drawable.ic_el_copy, cst, true);
                    LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(0, btnH, 1f);
                    // When both buttons show, copy gets a 10dp right gap; both use weight 1, so
                    // they split the row evenly.
                    if (hasFmtTxt) clp.rightMargin = UiHelper.dp(activity, 10);
                    copy.setLayoutParams(clp);
                    // The copy button sends action 0 and the share button action 1, both to the
                    // shared clickHandler.
                    copy.setOnClickListener(new ActionClickListener(activity, handler, 0));
                    actions.addView(copy);
                }
                if (hasFmtTxt) {
                    Activity a2 = activity;
                    String shLabel = a2.getString(R.string.dyn_btn_share);
                    View share = ButtonFactory.createButton(a2, shLabel, R.drawable.ic_el_share, cst, false);
                    share.setLayoutParams(new LinearLayout.LayoutParams(0, btnH, 1f));
                    share.setOnClickListener(new ActionClickListener(activity, handler, 1));
                    actions.addView(share);
                }
                ((ViewGroup) container).addView(actions);
            }
            CheckLog st2 = state;
            // active is set on every attached success, whether or not any buttons are added.
            st2.active = true;
            String FMT_SAVE = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
            if (controls.contains(FMT_SAVE)) {
                // A button left from an earlier response is removed from its parent before a new
                // one replaces it.
                if (folderButton != null && folderButton.getParent() != null) {
                    ((LinearLayout) folderButton.getParent()).removeView(folderButton);
                }
                folderButton = new Button(activity);
                folderButton.setTextColor(ColorContrastHelper.contrastingTextColor(UiHelper.primaryColor));
                folderButton.setAllCaps(false);
                folderButton.setTypeface(null, Typeface.BOLD);
                folderButton.setBackgroundResource(R.drawable.elegant_btn_soft);
                folderButton.setStateListAnimator(null);
                int sucColor2 = UiHelper.successColor;
                folderButton.setTextColor(sucColor2);
                folderButton.setTextSize(14f);
                UiHelper.addIcon(folderButton, R.drawable.ic_el_folder, sucColor2, 16, 8);
                LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dp(activity, 46));
                flp.gravity = Gravity.END;
                flp.topMargin = UiHelper.dp(activity, 10);
                folderButton.setLayoutParams(flp);
                int fpad = UiHelper.dp(activity, 14);
                folderButton.setPadding(fpad, 0, fpad, 0);
                CheckLog st3 = state;
                // finished is true only when CheckLog has an errorCode, and that selects the save
                // label over the choose-folder label.
                st3.finished = st3.errorCode != null;
                int labelRes = st3.finished ? R.string.dyn_btn_save_results
                        : R.string.dyn_btn_choose_folder;
                String ftxt = getStringSafe(labelRes);
                folderButton.setText(UiHelper.styleText(ftxt));
                // The click goes to RenewClickListener with this panel and action 3.
                folderButton.setOnClickListener(new RenewClickListener(this, 3));
                ((ViewGroup) container).addView(folderButton);
            }
        }
        // Also runs when the fragment detached after the first attach check, so a success is still
        // reported when nothing was drawn.
        notifyDone(getStringSafe(R.string.bg_check_done_single_summary), true);
    }

}
