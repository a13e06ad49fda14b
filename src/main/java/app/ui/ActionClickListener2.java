/*
 * Dispatches a View click to one of fifteen actions chosen by the integer kind fixed at
 * construction, casting the two captured objects to whatever that action expects. The actions
 * toggle expandable rows, filter a stats panel, open service details, date pickers, full-size
 * image and history-detail dialogs, advance history paging, copy text and open links. The
 * history-detail action builds a text report, shows it in a dialog and wires its copy button to a
 * kind-5 instance of this same class. That instance shares a one-element array, so the copied text
 * is read when the button is tapped. No state is kept between clicks beyond the three final
 * fields.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;
import com.alnoren.checker.feature.login.LoginActivity;
import com.alnoren.checker.feature.scanner.ScannerActivity;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Click listener shared by several screens; {@code kind} selects which action runs
 * on the two captured objects.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 through 13 each have their own case, and any other value
     * falls to the scanner branch in default.
     */
    public final int kind;
    /**
     * Cast to a different type in each branch, so the object passed here must match what the
     * chosen kind expects, or onClick throws ClassCastException.
     */
    public final Object first;
    public final Object second;

    /**
     * Arguments come in the order first, second, kind, while the fields are assigned kind first;
     * callers such as the history dialog pass (c, textToCopy, 5).
     */
    public ActionClickListener2(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {

            case 0: {
                MessageListPresenter controller = (MessageListPresenter) first;
                ExpandableItemView item = (ExpandableItemView) second;
                // Flips the row state in place, so each tap alternates expanded and collapsed;
                // renderItem runs after the flip and sees the new value.
                item.expanded ^= true;
                controller.renderItem(item);
                ImageView icon = item.icon;
                if (icon != null) {
                    // The icon's visibility is only synced with the expanded state when the
                    // presenter has a config; without one the icon keeps whatever visibility it
                    // had.
                    ScanResultInfo options = controller.config;
                    if (options != null) {
                        icon.setVisibility(item.expanded ? View.VISIBLE : View.GONE);
                        if (item.expanded) {
                            // Run the deferred image load the first time the row is expanded.
                            Runnable pending = (Runnable) controller.viewTasks.remove(icon);
                            if (pending != null) {
                                controller.imageExecutor.execute(pending);
                            }
                        }
                    }
                }
                return;
            }

            case 1: {
                StatsPanel statBar = (StatsPanel) first;
                String key = (String) second;
                // The hint anchor is the bottom-centre of the tapped view on screen, for example a
                // view at (100, 400) sized 80x40 gives (140, 440).
                int statLoc[] = new int[2];
                int[] anchor = new int[2];
                view.getLocationOnScreen(anchor);
                statLoc[0] = anchor[0] + view.getWidth() / 2;
                statLoc[1] = anchor[1] + view.getHeight();
                // Tapping the selected brand again clears the selection.
                statBar.data.filter = key == null || !key.equals(statBar.data.filter) ? key : null;
                // restoreKey takes the tapped key even when the filter was just cleared, and the
                // filter is applied before refresh and the hint are shown.
                statBar.restoreKey = key;
                statBar.dimens.applyFilter();
                statBar.refresh();
                statBar.showHint(statLoc);
                return;
            }

            case 2: {
                ServiceListPanel panel = (ServiceListPanel) first;
                ServiceParams session = (ServiceParams) second;
                MainActivity act = panel.activity;
                // Only when both flags are set is the session parked on the activity and a prompt
                // shown first; otherwise the detail screen opens directly with false.
                if (session.verbose && session.debug) {
                    act.pendingSession = session;
                    act.permissionHelper.prompt(session.title, true);
                } else {
                    ServiceListPanel.openServiceDetail(act, session, false);
                }
                return;
            }

            case 3: {
                ViewFactory self = (ViewFactory) first;
                EditText target = (EditText) second;
                // The picker opens on today's date from the default Calendar, and the
                // DatePickerListener receives the EditText so the chosen date goes to that field.
                Calendar cal = Calendar.getInstance();
                DatePickerListener dlg = new DatePickerListener(target, 0);

                DatePickerDialog picker = new DatePickerDialog(self.context, dlg,
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                picker.show();
                return;
            }

            case 4: {
                ResultViewBuilder builder = (ResultViewBuilder) first;
                ImageView imgView = (ImageView) second;
                Object tag = imgView.getTag();
                // Acts only when the ImageView's tag holds a Bitmap; any other tag or none makes
                // the click do nothing.
                if (tag instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) tag;
                    Context activity = builder.activity;
                    if (activity == null || bitmap == null) return;

                    // A mutable copy is passed to cropToContent so the tagged Bitmap is never
                    // modified; if the source has no config, ARGB_8888 is used for the copy.
                    Bitmap scaledBitmap = ImageUrlUtils.cropToContent(bitmap
                            .copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true),
                            300);

                    ImageView fullImageView = new ImageView(activity);
                    fullImageView.setBackgroundColor(Color.BLACK);
                    fullImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    fullImageView.setContentDescription(activity.getString(R.string.dyn_content_desc_full_size_image));
                    fullImageView.setImageBitmap(scaledBitmap);

                    Dialog dlg = new Dialog(activity);
                    // Tapping the full-size image dismisses its own dialog.
                    fullImageView.setOnClickListener(new DialogDismissListener(dlg, 0));
                    dlg.setContentView(fullImageView);
                    dlg.show();

                    // The window size is set after show(); getWindow may be null, in which case
                    // the dialog keeps its default size.
                    if (dlg.getWindow() != null) {
                        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                        // Fit the image's aspect ratio into a square of maxDim.
                        int maxDim = UiHelper.dp(activity, 320);
                        int intrinsicW = scaledBitmap != null ? scaledBitmap.getWidth() : maxDim;
                        int intrinsicH = scaledBitmap != null ? scaledBitmap.getHeight() : maxDim;
                        int scaledW = maxDim, scaledH = maxDim;
                        // The longer side gets maxDim and the other is scaled by the aspect ratio,
                        // floored at 1 px; a 600x300 bitmap with maxDim 640 gives 640x320.
                        if (intrinsicW >= intrinsicH) {
                            scaledH = Math.max(1, Math.round((float) intrinsicH / intrinsicW * scaledW));
                        } else {
                            scaledW = Math.max(1, Math.round((float) intrinsicW / intrinsicH * scaledH));
                        }
                        dlg.getWindow().setLayout(scaledW, scaledH);
                    }
                }
                return;
            }

            case 5: {
                CopyAction ca = (CopyAction) first;
                String[] copyTexts = (String[]) second;
                // Copies only the first array element; the toast appears only when copyText
                // reports success. For the history dialog that element is read now, at tap time.
                if (UiHelper.copyText((Activity) ca.activityRef, Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), copyTexts[0])) {
                    Toast.makeText((Activity) ca.activityRef, ((Activity) ca.activityRef).getString(R.string.toast_copied), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            case 6: {
                PendingRequest req = (PendingRequest) first;
                ScanRecord scan = (ScanRecord) second;
                HistoryFragment history = (HistoryFragment) req.target;
                CopyAction c = history.copyAction;
                // A null filter key becomes empty; the trimmed key is passed on only if it matches
                // the decrypted pattern, otherwise an empty string is used.
                String filterKeyword = history.filterKey == null ? "" : history.filterKey.trim();
                String validFilterKeyword = filterKeyword.matches(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{})) ? filterKeyword : "";
                // A one-element array so the copy listener and the background UiTask share the
                // same slot by reference rather than a copied String.
                String[] textToCopy = new String[1];
                Context context = ((OrderHistoryFormatter) c.formatter).context;
                StringBuilder report = new StringBuilder();
                // Any exception while building the report appends an error line after whatever was
                // already written, so the dialog still opens with partial text.
                try {
                    // Summary header.
                    if (!scan.transaction.isEmpty())
                        OrderHistoryFormatter.appendField(report, context.getString(R.string.detail_label_ref_code), scan.transaction);
                    if (!scan.batch.isEmpty())
                        OrderHistoryFormatter.appendField(report, context.getString(R.string.history_label_batch_number), scan.batch);

                    // Section 1: What was sent.
                    report.append(context.getString(R.string.detail_section_sent));
                    String userLabel = PrefsStore.getStoredLabel(context);
                    // An empty stored label is shown as the formatter's placeholder rather than as
                    // a blank field.
                    OrderHistoryFormatter.appendField(report, context.getString(R.string.detail_label_user), userLabel.isEmpty() ? OrderHistoryFormatter.placeholder : userLabel);
                    OrderHistoryFormatter.appendField(report, context.getString(R.string.detail_label_service),
                            OrderHistoryFormatter.normalizeLineBreaks(scan.status != null && !scan.status.isEmpty() ? scan.status : scan.brand));
                    String postedImei = OrderHistoryFormatter.normalizeLineBreaks(scan.carrier).trim();
                    // When no IMEI was posted but a batch exists, a note pointing to the batch
                    // items below replaces the empty value.
                    if (postedImei.isEmpty() && !scan.batch.isEmpty()) {
                        postedImei = context.getString(R.string.history_multi_batch_open_below);
                    }
                    OrderHistoryFormatter.appendField(report, context.getString(R.string.detail_label_imei), postedImei);
                    OrderHistoryFormatter.appendField(report, context.getString(R.string.detail_label_time), OrderHistoryFormatter.normalizeLineBreaks(scan.note));

                    // Section 2: Server response.
                    report.append(context.getString(R.string.detail_section_server_response));
                    // A non-empty serial is used as the final result; otherwise the label is
                    // line-break normalised, cleaned and its header stripped.
                    OrderHistoryFormatter.appendField(report, context.getString(R.string.detail_label_final_result),
                            scan.serial != null && !scan.serial.isEmpty() ? scan.serial : ResultFormatter.stripHeader(ResultFormatter.cleanText(OrderHistoryFormatter.normalizeLineBreaks(scan.label))));

                    // Optional center event details JSON.
                    JSONObject eventJson = null;
                    // The imei field is tried as JSON; a parse failure is ignored, and an empty
                    // object adds no section, so plain values never show event details.
                    try { eventJson = new JSONObject(scan.imei); } catch (Exception ignored) { }
                    if (eventJson != null && eventJson.length() > 0) {
                        report.append(context.getString(R.string.history_section_central_event_details));
                        // toString(2) pretty-prints with two-space indentation, followed by a
                        // newline.
                        report.append(eventJson.toString(2)).append("\n");
                    }
                } catch (Exception e) {
                    report.append(context.getString(R.string.error_reading_data));
                }
                textToCopy[0] = report.toString();

                // Build custom dialog.
                LinearLayout root = new LinearLayout((Activity) c.activityRef);
                root.setOrientation(LinearLayout.VERTICAL);
                int pad = UiHelper.dp((Activity) c.activityRef, 20);
                root.setPadding(pad, UiHelper.dp((Activity) c.activityRef, 16), pad, UiHelper.dp((Activity) c.activityRef, 8));
                root.setBackgroundColor(UiHelper.surfaceColor);

                TextView tvTitle = new TextView((Activity) c.activityRef);
                tvTitle.setText(UiHelper.formatTitle(((Activity) c.activityRef).getString(R.string.dialog_detail_title)));
                tvTitle.setTextSize(18);
                tvTitle.setTextColor(UiHelper.TEXT);
                tvTitle.setTypeface(null, android.graphics.Typeface.BOLD);
                tvTitle.setPadding(0, 0, 0, UiHelper.dp((Activity) c.activityRef, 12));
                root.addView(tvTitle);

                // The summary card with copyable labels is added only when a transaction reference
                // or batch number exists, matching the header lines in the report.
                if (!scan.transaction.isEmpty() || !scan.batch.isEmpty()) {
                    LinearLayout summaryWrap = new LinearLayout((Activity) c.activityRef);
                    summaryWrap.setOrientation(LinearLayout.VERTICAL);
                    int summaryPad = UiHelper.dp((Activity) c.activityRef, 12);
                    summaryWrap.setPadding(summaryPad, summaryPad, summaryPad, summaryPad);
                    summaryWrap.setBackgroundResource(R.drawable.elegant_card_raised);

                    if (!scan.transaction.isEmpty()) {
                        summaryWrap.addView(((ResultViewFactory) c.viewFactory).createCopyLabel(((Activity) c.activityRef).getString(R.string.history_label_transaction_ref), scan.transaction));
                    }
                    if (!scan.batch.isEmpty()) {
                        summaryWrap.addView(((ResultViewFactory) c.viewFactory).createCopyLabel(((Activity) c.activityRef).getString(R.string.history_label_batch_number), scan.batch));
                    }
                    root.addView(summaryWrap);
                }

                // localText is the concatenated report text.
                String localText = textToCopy[0];
                TextView detailTv = new TextView((Activity) c.activityRef);
                detailTv.setText(localText);
                detailTv.setTextSize(13);
                detailTv.setTextColor(UiHelper.TEXT);
                detailTv.setTypeface(android.graphics.Typeface.MONOSPACE);
                detailTv.setLineSpacing(4f, 1.0f);
                int detailPad = UiHelper.dp((Activity) c.activityRef, 12);
                detailTv.setPadding(detailPad, detailPad, detailPad, detailPad);
                detailTv.setBackgroundResource(R.drawable.elegant_input);

                // Re-use existing formatter.
                ColorContrastHelper contrast = new ColorContrastHelper();
                Context detailContext = detailTv.getContext();
                detailTv.setTypeface(android.graphics.Typeface.MONOSPACE);
                detailTv.setLineSpacing(UiHelper.dp(detailContext, 8), 1.0f);
                // Replaces the plain text set above with the TextFormatter output built from the
                // same report.
                detailTv.setText(TextFormatter.format(detailContext, localText, contrast));

                // Wrapped in ScrollView so long reports scroll.
                // Buttons pinned outside so they stay visible.
                ScrollView dialogScroll = new ScrollView((Activity) c.activityRef);
                // The scroll area has a fixed 190 dp height, so long reports scroll inside it
                // while the button row below stays in view.
                dialogScroll.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        UiHelper.dp((Activity) c.activityRef, 190)));
                dialogScroll.addView(detailTv);
                root.addView(dialogScroll);

                // Buttons row.
                View copyBtn = c.createButton(0, 6, ((Activity) c.activityRef).getString(R.string.btn_copy_results));
                View batchBtn = c.createButton(6, 0, ((Activity) c.activityRef).getString(R.string.btn_history_open));
                LinearLayout buttonBar = new LinearLayout((Activity) c.activityRef);
                buttonBar.setOrientation(LinearLayout.HORIZONTAL);
                buttonBar.setPadding(0, UiHelper.dp((Activity) c.activityRef, 6), 0, 0);
                buttonBar.addView(copyBtn);
                buttonBar.addView(batchBtn);
                root.addView(buttonBar);

                if (scan.batch.isEmpty()) {
                    // Without a batch number there is nothing to open, so the second button is
                    // removed from layout.
                    batchBtn.setVisibility(View.GONE);
                }

                Dialog dialog = new AlertDialog.Builder((Activity) c.activityRef)
                        .setView(root)
                        .setNegativeButton(((Activity) c.activityRef).getString(R.string.btn_close), null)
                        .create();

                // Kind 5 copies textToCopy[0] at the moment of the tap, so any later change to
                // that slot is what gets copied.
                copyBtn.setOnClickListener(new ActionClickListener2(c, textToCopy, 5));

                dialog.show();

                batchBtn.setOnClickListener(new DialogClickListener(c, dialog, scan, validFilterKeyword, 1));

                // When a batch number exists, load its items on a background thread into detailTv.
                if (!scan.batch.isEmpty()) {
                    // The loading notice is appended only to the TextView; baseText and
                    // textToCopy[0] still hold the report without it, and both go to the
                    // background UiTask.
                    detailTv.append(((Activity) c.activityRef).getString(R.string.history_status_loading_batch_items));
                    String baseText = textToCopy[0];
                    new Thread(new UiTask(
                            c, scan, baseText, textToCopy, detailTv, 3
                    )).start();
                }
                return;
            }

            case 7: {
                HistoryFragment f = (HistoryFragment) first;
                Button btn = (Button) second;
                // Page count is the ceiling of the item count divided by 5, at least 1: 12 items
                // give (12 + 4) / 5 = 3 pages, and a null list gives 1.
                int tp = Math.max(1, (f.historyItems == null ? 0 : f.historyItems.size() + 4) / 5);
                // Advances within loaded pages first; only on the last page, with a keyword and no
                // load started, does it disable the button and fetch more.
                if (f.currentPage < tp - 1) {
                    f.goToPage(f.currentPage + 1);
                } else if (f.hasKeyword() && !f.loadStarted) {
                    f.pendingReload = true;
                    btn.setEnabled(false);
                    btn.setText(f.getString(R.string.state_loading));
                    f.loadHistory();
                }
                return;
            }

            case 8: {
                MatrixReader rd = (MatrixReader) first;
                Runnable launchAppAction = (Runnable) second;
                // The views are hidden before the launch action runs.
                rd.hideViews();
                launchAppAction.run();
                return;
            }

            case 9: {
                AlertDialog kd = (AlertDialog) first;
                Runnable sa = (Runnable) second;
                // The dialog is dismissed before the action runs, so the action starts with it
                // already closed.
                kd.dismiss();
                sa.run();
                return;
            }

            case 10: {
                LoginActivity act = (LoginActivity) first;
                String url = (String) second;
                // A toast is shown only when openUrl reports failure.
                if (!UiHelper.openUrl(act, url)) {
                    Toast.makeText(act, act.getString(R.string.open_link_failed), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            case 11: {
                Activity act = (Activity) first;
                String tab = (String) second;
                OrderDetailDialogs.showErrorDetailsDialog(act, Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), tab);
                return;
            }

            case 12: {
                Activity act = (Activity) first;
                List<String> list = (List<String>) second;
                StringBuilder b = new StringBuilder();
                // Joins entries with newlines and no trailing newline, for example ["a", "b"]
                // becomes "a\nb"; an empty list copies an empty string.
                for (String s : list) {
                    if (b.length() > 0) b.append('\n');
                    b.append(s);
                }
                if (UiHelper.copyText(act, Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), b.toString())) {
                    Toast.makeText(act, act.getString(R.string.toast_copied), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            case 13: {
                OrdersFragment f = (OrdersFragment) first;
                OrderInfo order = (OrderInfo) second;
                // A fragment no longer attached to an activity has nothing to show a dialog on, so
                // the click is dropped.
                if (f.getActivity() == null) return;
                OrderDetailDialogs.showOrderDetail(f.getActivity(), order);
                return;
            }

            default: {
                ScannerActivity act = (ScannerActivity) first;
                Button keepBtn = (Button) second;
                // Clears the stop request, hides the button and resets lastDecodeTime to now, so
                // decoding resumes timed from this tap.
                act.stopRequested = false;
                keepBtn.setVisibility(android.view.View.GONE);
                act.lastDecodeTime = System.currentTimeMillis();
                return;
            }
        }
    }
}
