/*
 * Handles a click in one of several ways, chosen by the action number, which also decides the
 * types that first and second are cast to. The actions are: toggling message rows, toggling a
 * stats filter, opening service details, date pickers or full-size images, copying text, building
 * a history entry's detail dialog, paging through history, closing a QR decoder, opening a login
 * link, and showing an order's detail. Both targets are fixed at construction and cast on each
 * click, so a mismatched pair fails only when clicked. Action 6 builds a dialog whose copy button
 * is again this class, as action 5, sharing a one-element text array with the background UiTask
 * that it starts for batch entries.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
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
import com.alnoren.checker.feature.login.LoginActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class TwoTargetClickListener implements View.OnClickListener {
    /**
     * Chooses the switch branch. Any value outside 0–10 takes the default branch, which expects an
     * OrdersFragment and an OrderInfo.
     */
    public final int action;
    public final Object first;
    public final Object second;

    public TwoTargetClickListener(Object first, Object second, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Object second = this.second;
        Object first = this.first;
        switch (action) {
            case 0:
                {
                    MessageListPresenter presenter = (MessageListPresenter) first;
                    MessageRow row = (MessageRow) second;
                    presenter.getClass();
                    // XOR with true flips expanded, and the row is redrawn before its image is
                    // touched.
                    row.expanded ^= true;
                    presenter.refreshRow(row);
                    ImageView imageView = row.imageView;
                    if (imageView != null) {
                        ScanResultInfo info = presenter.config;
                        // The image is shown or hidden only when config is collapsible. With a
                        // null config or a null imageView, the click just redraws the row.
                        if (info != null && info.collapsible) {
                            imageView.setVisibility(row.expanded ? View.VISIBLE : View.GONE);
                            if (row.expanded) {
                                // remove takes the image's pending task out of viewTasks, so the
                                // task runs at most once, on the renderer's executor. Later
                                // expansions find nothing and start no work.
                                Runnable runnable = (Runnable) presenter.viewTasks.remove(imageView);
                                ResultViewBuilder renderer = presenter.renderer;
                                if (runnable != null) {
                                    renderer.executor.execute(runnable);
                                } else {
                                    renderer.getClass();
                                }
                            }
                        }
                    }
                    return;
                }
            case 1:
                {
                    StatsPanel panel = (StatsPanel) first;
                    String text = (String) second;
                    panel.getClass();
                    // The hint is anchored at the bottom centre of the tapped view, in screen
                    // coordinates.
                    int[] location = new int[2];
                    int[] screenLocation = new int[2];
                    view.getLocationOnScreen(screenLocation);
                    int x0 = screenLocation[0];
                    location[0] = view.getWidth() / 2 + x0;
                    int y0 = screenLocation[1];
                    location[1] = view.getHeight() + y0;
                    ScanHistory history = panel.data;
                    // Tapping the filter that is already active clears it, and any other tap sets
                    // it. For example, with filter "A", tapping "A" gives null and tapping "B"
                    // gives "B". restoreKey keeps the tapped text in both cases.
                    history.filter = text != null && text.equals(history.filter) ? null : text;
                    panel.restoreKey = text;
                    panel.dimens.applyFilter();
                    panel.refresh();
                    panel.showHint(location);
                    return;
                }
            case 2:
                {
                    // Opens the tapped service's detail from the panel's activity.
                    ServiceListPanel panel = (ServiceListPanel) first;
                    ServiceConfigData service = (ServiceConfigData) second;
                    ServiceListPanel.openDetail(panel.activity, service);
                    return;
                }
            case 3:
                {
                    ViewFactory factory = (ViewFactory) first;
                    EditText input = (EditText) second;
                    factory.getClass();
                    // The picker opens on today's date, and its listener is given the input field.
                    Calendar instance = Calendar.getInstance();
                    DatePickerListener listener = new DatePickerListener(input, 0);
                    int year = instance.get(Calendar.YEAR);
                    int month = instance.get(Calendar.MONTH);
                    int day = instance.get(Calendar.DAY_OF_MONTH);
                    Context context = factory.context;
                    new DatePickerDialog(context, listener, year, month, day).show();
                    return;
                }
            case 4:
                {
                    ResultViewBuilder builder = (ResultViewBuilder) first;
                    View target = (ImageView) second;
                    String labelPrefix = ResultViewBuilder.labelPrefix;
                    builder.getClass();
                    // Only a view whose tag holds a Bitmap opens the viewer. Other views ignore
                    // the click.
                    Object tag = target.getTag();
                    if (tag instanceof Bitmap) {
                        Bitmap bitmap = (Bitmap) tag;
                        Context context = builder.activity;
                        if (context != null && bitmap != null) {
                            // A mutable copy of the bitmap goes to cropToContent, using ARGB_8888
                            // when the bitmap's config is null, so the tagged bitmap itself is
                            // never handed over.
                            Bitmap cropped = ImageUrlUtils.cropToContent(bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig()
                                    : Bitmap.Config.ARGB_8888, true), 300);
                            ImageView fullView = new ImageView(context);
                            fullView.setBackgroundColor(Color.BLACK);
                            fullView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            fullView.setContentDescription(context.getString(R.string.dyn_content_desc_full_size_image));
                            fullView.setImageBitmap(cropped);
                            Dialog dialog = new Dialog(context);
                            // Tapping the image closes the dialog.
                            fullView.setOnClickListener(new DialogDismissListener(dialog, 0));
                            dialog.setContentView(fullView);
                            dialog.show();
                            // The window's longer side is set to 320dp and the other side is
                            // scaled to keep the image's proportions, with a minimum of 1 px. For
                            // example, with a limit of 960 px, a 400x200 image gives 960x480 and a
                            // 200x400 image gives 480x960. A null crop falls back to a square. The
                            // layout is set after show().
                            if (dialog.getWindow() != null) {
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                                int limit = UiHelper.dp(context, 320);
                                int width;
                                if (cropped != null) {
                                    width = cropped.getWidth();
                                } else {
                                    width = limit;
                                }
                                int height;
                                if (cropped != null) {
                                    height = cropped.getHeight();
                                } else {
                                    height = limit;
                                }
                                float limitF = limit;
                                int scaled;
                                if (width >= height) {
                                    scaled = Math.max(1, Math.round((float) height / width * limitF));
                                } else {
                                    int scaledOther = Math.max(1, Math.round((float) width / height * limitF));
                                    scaled = limit;
                                    limit = scaledOther;
                                }
                                dialog.getWindow().setLayout(limit, scaled);
                            }
                        }
                    }
                    return;
                }
            case 5:
                {
                    CopyAction helper = (CopyAction) first;
                    String[] texts = (String[]) second;
                    helper.getClass();
                    String text = texts[0];
                    Activity activity = (Activity) helper.activity;
                    byte[] emptyBytes = {};
                    // The toast appears only when copyText reports success. The first argument is
                    // a fixed decrypted text.
                    if (UiHelper.copyText(activity, StringDecryptor.fog.decrypt(emptyBytes, new byte[]{}),
                            text)) {
                        Context context = (Activity) helper.activity;
                        Toast.makeText(context, context.getString(R.string.toast_copied), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            case 6:
                {
                    CallbackAdapter adapter = (CallbackAdapter) first;
                    HistoryEntry entry = (HistoryEntry) second;
                    String emptyText = HistoryViewFactory.EMPTY_TEXT;
                    HistoryFragment fragment = (HistoryFragment) adapter.value;
                    CopyAction helper = fragment.copyAction;
                    // The trimmed filter keyword is passed to the open button only if it matches a
                    // fixed decrypted pattern. Otherwise an empty keyword is passed.
                    String keyword = fragment.filterKey;
                    String trimmed;
                    if (keyword == null) {
                        trimmed = "";
                    } else {
                        trimmed = keyword.trim();
                    }
                    byte[] emptyBytes = {};
                    String validKeyword = trimmed.matches(StringDecryptor.fog.decrypt(emptyBytes, new byte[]{})) ? trimmed
                            : "";
                    // texts is a one-element holder. The copy button reads texts[0] when it is
                    // pressed, and the same array is handed to the UiTask started for batch
                    // entries.
                    String[] texts = new String[1];
                    Context context = ((OrderHistoryFormatter) helper.formatter).context;
                    StringBuilder builder = new StringBuilder();
                    // The report adds the reference and batch lines only when they are non-empty.
                    // It then adds a sent section, a server-response section and, when the model
                    // parses as a non-empty JSON object, that object pretty-printed with a
                    // two-space indent. Any exception in the middle appends a read error after
                    // whatever has already been written.
                    try {
                        if (!entry.transaction.isEmpty()) {
                            HistoryReportBuilder.appendLine(builder, context.getString(R.string.detail_label_ref_code), entry.transaction);
                        }
                        if (!entry.batch.isEmpty()) {
                            HistoryReportBuilder.appendLine(builder, context.getString(R.string.history_label_batch_number), entry.batch);
                        }
                        builder.append(context.getString(R.string.detail_section_sent));
                        String user = PrefsStore.getStoredLabel(context);
                        // An empty stored user is shown as EMPTY_VALUE.
                        HistoryReportBuilder.appendLine(builder, context.getString(R.string.detail_label_user),
                                user.isEmpty() ? HistoryReportBuilder.EMPTY_VALUE : user);
                        HistoryReportBuilder.appendLine(builder, context.getString(R.string.detail_label_service), HistoryReportBuilder.sanitize(entry.brand));
                        String imeiLabel = context.getString(R.string.detail_label_imei);
                        String serialText = HistoryReportBuilder.sanitize(entry.serial).trim();
                        // A batch entry with no serial shows a note that its items follow below,
                        // in place of an empty IMEI.
                        HistoryReportBuilder.appendLine(builder, imeiLabel,
                                serialText.isEmpty() && !entry.batch.isEmpty()
                                ? context.getString(R.string.history_multi_batch_open_below) : serialText);
                        HistoryReportBuilder.appendLine(builder, context.getString(R.string.detail_label_time), HistoryReportBuilder.sanitize(entry.status));
                        builder.append(context.getString(R.string.detail_section_server_response));
                        HistoryReportBuilder.appendLine(builder, context.getString(R.string.detail_label_final_result),
                                ShareText.stripSection(ShareText.cleanLines(HistoryReportBuilder.sanitize(entry.imei))));
                        JSONObject object = null;
                        // A model that does not parse as JSON is dropped silently, and no details
                        // section is added.
                        try {
                            String model = entry.model;
                            object = new JSONObject(model);
                        } catch (Exception e) {}
                        if (object != null && object.length() > 0) {
                            builder.append(context.getString(R.string.history_section_central_event_details));
                            builder.append(object.toString(2));
                            builder.append("\n");
                        }
                    } catch (Exception e) {
                        builder.append(context.getString(R.string.error_reading_data));
                    }
                    texts[0] = builder.toString();
                    Activity activity = (Activity) helper.activity;
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    int padding = UiHelper.dp((Activity) helper.activity, 20);
                    layout.setPadding(padding, UiHelper.dp((Activity) helper.activity, 16), padding,
                            UiHelper.dp((Activity) helper.activity, 8));
                    layout.setBackgroundColor(UiHelper.surfaceColor);
                    Activity titleActivity = (Activity) helper.activity;
                    TextView titleView = new TextView(titleActivity);
                    titleView.setText(UiHelper.styleTitle(((Activity) helper.activity).getString(R.string.dialog_detail_title)));
                    titleView.setTextSize(18.0F);
                    titleView.setTextColor(UiHelper.TEXT);
                    titleView.setTypeface(null, Typeface.BOLD);
                    titleView.setPadding(0, 0, 0, UiHelper.dp((Activity) helper.activity, 12));
                    layout.addView(titleView);
                    boolean transactionEmpty = entry.transaction.isEmpty();
                    ColorContrastHelper colorHelper = UiHelper.colorHelper;
                    // The card with copyable reference and batch rows appears only when at least
                    // one of the two is non-empty.
                    if (!transactionEmpty || !entry.batch.isEmpty()) {
                        Activity cardActivity = (Activity) helper.activity;
                        LinearLayout card = new LinearLayout(cardActivity);
                        card.setOrientation(LinearLayout.VERTICAL);
                        int cardPad = UiHelper.dp((Activity) helper.activity, 12);
                        card.setPadding(cardPad, cardPad, cardPad, cardPad);
                        colorHelper.getClass();
                        card.setBackgroundResource(R.drawable.elegant_card_raised);
                        if (!entry.transaction.isEmpty()) {
                            card.addView(((ResultViewFactory) helper.viewFactory)
                                    .createCopyLabel(((Activity) helper.activity).getString(R.string.history_label_transaction_ref),
                                    entry.transaction));
                        }
                        if (!entry.batch.isEmpty()) {
                            card.addView(((ResultViewFactory) helper.viewFactory)
                                    .createCopyLabel(((Activity) helper.activity).getString(R.string.history_label_batch_number),
                                    entry.batch));
                        }
                        layout.addView(card);
                    }
                    String body = texts[0];
                    Activity bodyActivity = (Activity) helper.activity;
                    TextView bodyView = new TextView(bodyActivity);
                    bodyView.setText(body);
                    bodyView.setTextSize(13.0F);
                    bodyView.setTextColor(UiHelper.TEXT);
                    Typeface typeface = Typeface.MONOSPACE;
                    bodyView.setTypeface(typeface);
                    bodyView.setLineSpacing(4.0F, 1.0F);
                    int bodyPad = UiHelper.dp((Activity) helper.activity, 12);
                    bodyView.setPadding(bodyPad, bodyPad, bodyPad, bodyPad);
                    colorHelper.getClass();
                    bodyView.setBackgroundResource(R.drawable.elegant_input);
                    // The body is styled twice. First it is plain monospace with 4 px extra
                    // spacing. Then it is replaced by the output of TextFormatter.format, and the
                    // line spacing becomes 8dp.
                    ColorContrastHelper contrast = new ColorContrastHelper();
                    Pattern labelPattern = TextFormatter.keyValuePattern;
                    Context viewContext = bodyView.getContext();
                    bodyView.setTypeface(typeface);
                    bodyView.setLineSpacing(UiHelper.dp(viewContext, 8), 1.0F);
                    bodyView.setText(TextFormatter.format(viewContext, body, contrast));
                    Activity scrollActivity = (Activity) helper.activity;
                    ScrollView scrollView = new ScrollView(scrollActivity);
                    // The body scrolls inside a fixed height of 190dp.
                    int scrollHeight = UiHelper.dp((Activity) helper.activity, 190);
                    scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollHeight));
                    scrollView.addView(bodyView);
                    layout.addView(scrollView);
                    View copyButton = helper.createButton(0, 6, ((Activity) helper.activity).getString(R.string.btn_copy_results));
                    View openButton = helper.createButton(6, 0, ((Activity) helper.activity).getString(R.string.btn_history_open));
                    Activity rowActivity = (Activity) helper.activity;
                    LinearLayout buttonRow = new LinearLayout(rowActivity);
                    buttonRow.setOrientation(LinearLayout.HORIZONTAL);
                    buttonRow.setPadding(0, UiHelper.dp((Activity) helper.activity, 6), 0, 0);
                    buttonRow.addView(copyButton);
                    buttonRow.addView(openButton);
                    layout.addView(buttonRow);
                    Activity dialogActivity = (Activity) helper.activity;
                    Dialog dialog = new AlertDialog.Builder(dialogActivity).setView(layout)
                            .setNegativeButton(((Activity) helper.activity).getString(R.string.btn_close), null).create();
                    // The copy button reuses this class as action 5 with the same texts array, so
                    // it copies whatever texts[0] holds at the moment it is pressed.
                    copyButton.setOnClickListener(new TwoTargetClickListener(helper, texts, 5));
                    dialog.show();
                    // The open button's listener is attached after show and is given the dialog,
                    // the entry and the checked keyword.
                    openButton.setOnClickListener(new DialogClickListener(helper, dialog, entry, validKeyword, 1));
                    // For batch entries, a loading note is appended to the body. A UiTask on a new
                    // thread then gets the report text captured before that note, the holder and
                    // the body view.
                    if (!entry.batch.isEmpty()) {
                        bodyView.append(((Activity) helper.activity).getString(R.string.history_status_loading_batch_items));
                        String loadedText = texts[0];
                        UiTask task = new UiTask(helper, entry, loadedText, texts, bodyView, 4);
                        new Thread(task).start();
                    }
                    return;
                }
            case 7:
                {
                    HistoryFragment fragment = (HistoryFragment) first;
                    Button button = (Button) second;
                    int page = fragment.currentPage;
                    java.util.List items = fragment.historyItems;
                    // Each page holds 5 items, so the page count is ceil(n/5), with a minimum of
                    // 1. For example, 12 items give pages 0–2. From page 1 the click moves to page
                    // 2. On page 2 it loads more history instead, but only when a keyword is set
                    // and no load has started yet, and it disables the button while loading.
                    if (page < Math.max(1, ((items == null ? 0 : items.size()) + 4) / 5) - 1) {
                        fragment.goToPage(fragment.currentPage + 1);
                    } else if (fragment.hasKeyword() && !fragment.loadStarted) {
                        fragment.pendingReload = true;
                        button.setEnabled(false);
                        button.setText(fragment.getString(R.string.state_loading));
                        fragment.loadHistory();
                    }
                    return;
                }
            case 8:
                {
                    QrDecoder decoder = (QrDecoder) first;
                    Runnable runnable = (Runnable) second;
                    // The decoder's views are hidden before the runnable runs.
                    decoder.hideViews();
                    runnable.run();
                    return;
                }
            case 9:
                {
                    LoginActivity activity = (LoginActivity) first;
                    String text = (String) second;
                    String defaultVersion = LoginActivity.defaultVersion;
                    // Opens the link text through the login activity.
                    activity.openLink(text);
                    return;
                }
            case 10:
                {
                    Activity activity = (Activity) first;
                    String text = (String) second;
                    String[] skipWords = OrderDetailDialogs.skipWords;
                    byte[] emptyBytes = {};
                    // Copies second to the clipboard, with a fixed decrypted text as the first
                    // argument.
                    OrderDetailDialogs.copyToClipboard(activity, StringDecryptor.fog.decrypt(emptyBytes, new byte[]{}), text);
                    return;
                }
            default:
                {
                    Fragment fragment = (OrdersFragment) first;
                    OrderInfo flag = (OrderInfo) second;
                    int selectedFilter = OrdersFragment.selectedFilter;
                    // The order detail opens only while the fragment is attached to an activity.
                    if (fragment.getActivity() != null) {
                        OrderDetailDialogs.showOrderDetail(fragment.getActivity(), flag);
                    }
                    return;
                }
        }
    }
}
