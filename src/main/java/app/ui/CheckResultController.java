/*
 * Runs one check on screen and shows its outcome. startCheck clears the result area, starts the
 * elapsed timer and marks the shared Notifier busy. It then reuses or creates a batch id tied to a
 * fingerprint of the input fields and queues a LoadTask on the executor. When a CheckResponse
 * arrives, showResponse builds an error card, a pending notice or the full result with optional
 * copy, share and folder controls. finishCheck then clears the busy flags and may post a
 * completion notification. currentBatchId and currentRequestKey are shared with ResultUpdateTask,
 * which clears them once a result is final.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;
import com.alnoren.checker.core.lifecycle.BackgroundCheckService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

public final class CheckResultController {
    /**
     * Prefix of the preferences key under which this item's batch id is stored; buildResultKey
     * appends the item name.
     */
    public static final String RESULT_KEY_PREFIX = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});

    public final Activity activity;
    public final ServiceConfig item;
    public final CheckRunState uiState;
    public final LinearLayout resultContainer;
    public final ProgressBar progressBar;
    public final ExecutorService executor;
    public final Handler handler;
    public final Notifier backgroundState;
    public final SessionHandle lifecycle;
    public final ElapsedTimer batchTimer;
    public final ColorContrastHelper textStyle = UiHelper.contrastHelper;

    /**
     * Shared by the copy and share listeners that showResponse attaches to its action buttons.
     */
    public final ActionHandler clickHandler = new ActionHandler(this, 3);

    /**
     * Batch id of the run in flight; startCheck reuses it only while currentRequestKey still
     * matches the fields' fingerprint.
     */
    public String currentBatchId;
    /**
     * Fingerprint that currentBatchId was created for; both fields are set and cleared together.
     */
    public String currentRequestKey;
    /**
     * Last folder button added by showResponse; it is detached before a new one is made so
     * repeated results do not stack buttons.
     */
    public Button saveFolderButton;

    public CheckResultController(Activity activity, ServiceConfig item, CheckRunState uiState,
                                 LinearLayout resultContainer, ProgressBar progressBar,
                                 final TextView hintView, ExecutorService executor, Handler handler,
                                 Notifier backgroundState, SessionHandle lifecycle) {
        this.activity = activity;
        this.item = item;
        this.uiState = uiState;
        this.resultContainer = resultContainer;
        this.progressBar = progressBar;
        this.executor = executor;
        this.handler = handler;
        this.backgroundState = backgroundState;
        this.lifecycle = lifecycle;

        // The timer writes its elapsed-time hint into hintView, posting ticks through the same
        // handler.
        batchTimer = new ElapsedTimer(activity, handler, hintView);
    }

    /**
     * The key depends only on the item, so a stored batch id outlives a run until ResultUpdateTask
     * removes it after a flagged response.
     */
    public final String buildResultKey() {
        return RESULT_KEY_PREFIX + item.name;
    }

    /**
     * Busy and cancelled are cleared first so the run counts as over before anything else happens.
     * A notification is posted only when BaseActivity.startedCount is zero or less. If the title
     * lookup throws, no notification is shown.
     */
    public final void finishCheck(String notificationText, boolean success) {
        backgroundState.busy = false;
        backgroundState.cancelled = false;
        if (BaseActivity.startedCount <= 0 && activity != null) {
            String title = null;
            try {
                title = activity.getString(success ? R.string.bg_check_done_success_title
                        : R.string.bg_check_done_fail_title);
            } catch (Exception e) {
                // no notification without a title
            }
            if (title != null) {
                BackgroundCheckService.showDoneNotification(activity, title, notificationText);
            }
        }
        // The service is stopped only when the Notifier reports finished, and the flag is reset so
        // a second call does not stop it again.
        if (backgroundState.finished && activity != null) {
            BackgroundCheckService.stop(activity, backgroundState);
            backgroundState.finished = false;
        }
    }

    /**
     * Replaces everything in the result area with one bold error card: 14dp padding, error colour
     * at 10% alpha as fill, a 1dp error-coloured stroke and an alert icon.
     */
    public final void showError(String message) {
        resultContainer.removeAllViews();
        Activity a = activity;
        TextView t = new TextView(a);
        t.setTextColor(UiHelper.errorColor);
        t.setTextSize(14);
        t.setText(message);
        t.setTypeface(null, Typeface.BOLD);
        t.setGravity(Gravity.CENTER_VERTICAL);
        int p = UiHelper.dp(a, 14);
        t.setPadding(p, p, p, p);
        GradientDrawable bg = UiHelper.roundedBackground(a, UiHelper.withAlpha(UiHelper.errorColor, 0.10f), 14);
        bg.setStroke(UiHelper.dp(a, 1), UiHelper.errorColor);
        t.setBackground(bg);
        UiHelper.addIcon(t, R.drawable.ic_el_alert, UiHelper.errorColor, 18, 10);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = UiHelper.dp(a, 12);
        t.setLayoutParams(lp);
        resultContainer.addView(t);
    }

    /**
     * Yields "" when there is no activity or the lookup throws, so callers can pass the result
     * straight into views and notifications.
     */
    public final String getStringOrEmpty(int resId) {
        try {
            return activity != null ? activity.getString(resId) : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Builds but does not add the view; the caller adds it. The shown text is the TextFormatter
     * output, selectable, with 8dp of extra line spacing. The pending branch and ResultUpdateTask
     * replace the text afterwards with UiHelper.spannableText.
     */
    public final TextView createResultText(int color, String text) {
        Activity a = activity;
        TextView t = new TextView(a);
        t.setText(text);
        t.setTextColor(color);
        t.setTextSize(15);
        t.setTypeface(Typeface.MONOSPACE);
        Context context = t.getContext();
        t.setTypeface(Typeface.MONOSPACE);
        t.setLineSpacing(UiHelper.dp(context, 8), 1.0f);
        t.setText(TextFormatter.format(context, text, new ColorContrastHelper()));
        t.setTextIsSelectable(true);
        t.setBackgroundResource(R.drawable.elegant_card);
        int p = UiHelper.dp(a, 16);
        t.setPadding(p, p, p, p);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = UiHelper.dp(a, 12);
        t.setLayoutParams(lp);
        return t;
    }

    /**
     * Chooses one of five outcomes. A detached fragment only clears the flags, with no UI change
     * and no finishCheck. A null response gives an error. An unflagged response gives an error
     * using its subtitle or a default. errCode "pending" shows a waiting notice. Anything else is
     * rendered as a result.
     */
    public final void showResponse(CheckResponse response) {
        // lifecycle must be an ImeiCheckFragment; the cast throws for any other SessionHandle.
        ImeiCheckFragment fragment = (ImeiCheckFragment) lifecycle;
        if (!fragment.isAttached()) {
            backgroundState.busy = false;
            backgroundState.cancelled = false;
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (response == null) {
            String message = getStringOrEmpty(R.string.dyn_error_unexpected_response);
            showError(message);
            finishCheck(message, false);
            return;
        }
        if (!response.flagged) {
            String message = response.subtitle.isEmpty() ? getStringOrEmpty(R.string.dyn_error_check_failed)
                    : response.subtitle;
            showError(message);
            finishCheck(message, false);
            return;
        }
        if ("pending".equals(response.errCode)) {
            String message = response.subtitle.isEmpty()
                    ? getStringOrEmpty(R.string.dyn_order_pending_default)
                    : response.subtitle;
            // For a pending order the title field carries the batch id; the label line is added
            // only when it is non-empty.
            String batchId = response.title;
            if (fragment.isAttached()) {
                resultContainer.removeAllViews();
                StringFogImpl fog = StringDecryptor.fog;
                String text = fog.decrypt(new byte[]{}, new byte[]{}) + message + (batchId.isEmpty() ? ""
                        : "\n" + getStringOrEmpty(R.string.dyn_batch_id_label)
                        + fog.decrypt(new byte[]{}, new byte[]{}) + batchId);
                TextView tv = createResultText(UiHelper.accentColor, text);
                tv.setText(UiHelper.spannableText(text));
                tv.setTypeface(Typeface.DEFAULT);
                tv.setTextSize(14);
                UiHelper.addIcon(tv, R.drawable.ic_el_hourglass, UiHelper.accentColor, 18, 10);
                resultContainer.addView(tv);
                // uiState.label keeps exactly the text shown, so it can be restored later.
                uiState.label = text;
            }
            finishCheck(message, true);
            // Queued after finishCheck, so the Notifier is already not busy when the
            // BackgroundTask starts.
            executor.execute(new BackgroundTask(activity, 0));
            return;
        }

        if (fragment.isAttached()) {
            resultContainer.removeAllViews();
            // The label starts as response.code; when a hero card is shown the description is
            // appended below it.
            uiState.label = response.code;
            // vi tints the hero icon, its circular backdrop and the title, and is picked from
            // response.label.
            int vi = UiHelper.colorForLabel(response.label);
            if (!response.description.isEmpty()) {
                CharSequence c = response.description;
                Activity a = activity;
                LinearLayout hc = new LinearLayout(a);
                hc.setOrientation(LinearLayout.VERTICAL);
                hc.setGravity(Gravity.CENTER);
                int hp = UiHelper.dp(a, 22);
                hc.setPadding(hp, hp, hp, hp);
                hc.setBackgroundResource(R.drawable.elegant_card_hero);
                hc.setElevation(UiHelper.dp(a, 1));
                // The icon is a 56dp square; with 16dp padding on each side the drawable gets 56 -
                // 32 = 24dp.
                int ir = UiHelper.dp(a, 56);
                View icon = UiHelper.createIcon(a, R.drawable.ic_el_shield, vi, 56);
                int ip = UiHelper.dp(a, 16);
                icon.setPadding(ip, ip, ip, ip);
                // A corner radius of 999 exceeds half of 56dp, so the backdrop is drawn as a
                // circle.
                icon.setBackground(UiHelper.roundedBackground(a, UiHelper.withAlpha(vi, 0.14f), 999));
                LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(ir, ir);
                ilp.bottomMargin = UiHelper.dp(a, 12);
                icon.setLayoutParams(ilp);
                hc.addView(icon);
                TextView title = new TextView(a);
                title.setText(c);
                title.setTextColor(vi);
                title.setTextSize(22);
                title.setTypeface(null, Typeface.BOLD);
                title.setGravity(Gravity.CENTER);
                hc.addView(title);
                resultContainer.addView(hc);
                uiState.label = uiState.label + "\n" + response.description;
            }
            String text = response.code;
            TextView resultText = createResultText(UiHelper.valueColor, text);
            resultContainer.addView(resultText);

            StringFogImpl fog = StringDecryptor.fog;
            // Each button appears only when item.features lists its flag; with neither flag the
            // action row is skipped.
            boolean canCopy = item.features.contains(fog.decrypt(new byte[]{}, new byte[]{}));
            boolean canShare = item.features.contains(fog.decrypt(new byte[]{}, new byte[]{}));
            if (canCopy || canShare) {
                LinearLayout actions = new LinearLayout(activity);
                actions.setOrientation(LinearLayout.HORIZONTAL);
                actions.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                alp.topMargin = UiHelper.dp(activity, 14);
                actions.setLayoutParams(alp);
                int bh = UiHelper.dp(activity, 46);
                if (canCopy) {
                    View cb = ShareButtons.createButton(activity,
                        activity.getString(R.string.dyn_btn_copy_results), R.drawable.ic_el_copy,
                        UiHelper.contrastHelper, true);
                    LinearLayout.LayoutParams cl = new LinearLayout.LayoutParams(
                            0, bh, 1f);
                    if (canShare)
                        cl.rightMargin = UiHelper.dp(activity, 10);
                    cb.setLayoutParams(cl);
                    cb.setOnClickListener(new ResultCopyShareListener(activity, clickHandler, 0));
                    actions.addView(cb);
                }
                if (canShare) {
                    View sb = ShareButtons.createButton(activity,
                        activity.getString(R.string.dyn_btn_share), R.drawable.ic_el_share,
                        UiHelper.contrastHelper, false);
                    LinearLayout.LayoutParams sl = new LinearLayout.LayoutParams(
                            0, bh, 1f);
                    sb.setLayoutParams(sl);
                    sb.setOnClickListener(new ResultCopyShareListener(activity, clickHandler, 1));
                    actions.addView(sb);
                }
                resultContainer.addView(actions);
            }

            uiState.enabled = true;

            if (item.features.contains(fog.decrypt(new byte[]{}, new byte[]{}))) {
                // Removes any earlier folder button still in the layout before replacing the
                // reference.
                if (saveFolderButton != null && saveFolderButton.getParent() != null) {
                    ((LinearLayout) saveFolderButton.getParent()).removeView(saveFolderButton);
                }
                saveFolderButton = new Button(activity);

                saveFolderButton.setTextColor(ColorContrastHelper.contrastingTextColor(UiHelper.primaryColor));
                saveFolderButton.setAllCaps(false);
                saveFolderButton.setTypeface(null, Typeface.BOLD);
                saveFolderButton.setBackgroundResource(R.drawable.elegant_btn_soft);
                saveFolderButton.setStateListAnimator(null);
                saveFolderButton.setTextColor(UiHelper.valueColor);
                saveFolderButton.setTextSize(14);
                UiHelper.addIcon(saveFolderButton, R.drawable.ic_el_folder, UiHelper.valueColor, 16, 8);
                LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, UiHelper.dp(activity, 46));
                slp.gravity = Gravity.END;
                slp.topMargin = UiHelper.dp(activity, 10);
                saveFolderButton.setLayoutParams(slp);
                saveFolderButton.setPadding(UiHelper.dp(activity, 14), 0, UiHelper.dp(activity, 14), 0);

                // failed mirrors whether uiState.error is set. Non-null selects the save-results
                // label; null selects choose-folder.
                uiState.failed = (uiState.error != null);
                saveFolderButton.setText(getStringOrEmpty(uiState.failed ? R.string.dyn_btn_save_results
                        : R.string.dyn_btn_choose_folder));
                saveFolderButton.setOnClickListener(new SingleTargetClickListener(this, 3));
                resultContainer.addView(saveFolderButton);
            }

            // Null unless the history sink is enabled; otherwise it holds the key that ScanHistory
            // extracts from response.code.
            String historyError = uiState.sink.enabled
                    ? ScanHistory.extractKey(response.code) : null;

            String k = uiState.summary;
            if (activity != null) {
                // The preference is written only when the summary, the item name and the extracted
                // value are all non-blank. The key is the trimmed summary, KEY_SEPARATOR and the
                // trimmed name; apply() saves asynchronously.
                if (!Strings.isBlank(k) && !Strings.isBlank(item.name) && !Strings.isBlank(historyError)) {
                    activity.getSharedPreferences(Strings.PREFS_NAME, Context.MODE_PRIVATE)
                            .edit().putString(k.trim() + Strings.KEY_SEPARATOR + item.name.trim(), historyError.trim()).apply();
                }
            }
        }
        // Also reached when the fragment detached after the first attachment check, so the flags
        // are still cleared.
        finishCheck(getStringOrEmpty(R.string.bg_check_done_single_summary), true);
    }

    public final void startCheck(Map<String, String> fields) {
        // The old folder button is dropped here; removeAllViews below takes it off the screen.
        uiState.failed = false;
        saveFolderButton = null;
        progressBar.setVisibility(View.VISIBLE);
        resultContainer.removeAllViews();
        batchTimer.start(System.currentTimeMillis());
        backgroundState.busy = true;
        backgroundState.cancelled = false;
        // Static progress counters of the service are reset for this single check.
        BackgroundCheckService.progress = 0;
        BackgroundCheckService.max = 0;

        String fingerprint = SyncManager.buildSignature(item.name,
            new ArrayList<>(), fields);
        // If the fields changed, the remembered batch is abandoned. For example, fields A produce
        // id X; running A again reuses X, while changing a field drops X and looks up or creates a
        // new id.
        if (currentBatchId != null && !fingerprint.equals(currentRequestKey)) {
            currentBatchId = null;
            currentRequestKey = null;
        }
        String batchId = currentBatchId;
        if (batchId == null) {
            String resultKey = buildResultKey();
            // An empty result means nothing is stored for this fingerprint, so a random UUID is
            // used. It is saved again so a later start with the same fields reuses it.
            batchId = PrefsStore.getTaggedValue(activity, resultKey, fingerprint);
            if (batchId.isEmpty())
                batchId = UUID.randomUUID().toString();
            currentBatchId = batchId;
            currentRequestKey = fingerprint;
            PrefsStore.putTaggedValue(activity, buildResultKey(), batchId, fingerprint);
        }
        // ResultUpdateTask later compares its requestKey with currentBatchId to decide whether to
        // clear the in-memory batch.
        executor.execute(new LoadTask(this, activity, fields, batchId, 0));
    }
}
