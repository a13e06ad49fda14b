/*
 * Builds and runs a check screen for one configured service. onCreateView reads a ServiceConfig
 * from the fragment arguments, builds a header and a dynamic form from the config's FieldSpec
 * items, then builds either a batch panel (ResultViews, MessageListPresenter, BatchController) or
 * a single-result panel (CheckResultController). validateAndCheck checks the form and the main
 * IMEI text held by MainActivity, shows a charge confirmation CardDialog when the cost is
 * positive, and otherwise calls startCheck directly. startCheck either resets the batch controller
 * and submits a CheckRequest, or sends a payload to the single-result controller. The shared
 * CheckRunState, Notifier, single-thread executor and main-thread Handler are handed to every
 * controller, and the lifecycle callbacks pause timers, start or stop BackgroundCheckService, and
 * shut the executors down.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.core.lifecycle.BackgroundCheckService;
import com.alnoren.checker.feature.home.ImeiPasteEditText;
import com.alnoren.checker.feature.home.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the three host interfaces so that the controllers it creates can call back into it.
 * ExportController, BatchController and CheckResultController each receive this fragment as a
 * constructor argument.
 */
public final class ImeiCheckFragment
        extends Fragment
        implements BatchHost, SessionHandle, ExportHost {

    /**
     * Assigned in the static initializer rather than inline, so it is not a compile-time constant
     * and is read through the field at run time.
     */
    public static final int NONE;

    static {
        NONE = 0;
    }

    public ColorContrastHelper palette;
    /**
     * One worker thread, so CheckScreenTask, BatchLogTask and BalanceCheckTask submissions run one
     * after another in submission order. onDestroy shuts it down with shutdownNow, and after that
     * the executor accepts no new tasks.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts work onto the main looper. It is shared with both controllers and the presenter, and
     * it carries refreshRunnable, which attachMainFieldListener posts and onDestroyView removes.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Run state shared by reference with ExportController, BatchController, CheckResultController
     * and the history-loading CheckRequest. onCreateView sets sink.enabled, updateButtonLabels
     * reads enabled, and onDestroy sets stopped.
     */
    public final CheckRunState state = new CheckRunState();
    public ServiceConfig serviceConfig;
    public ViewFactory linkifyHelper;
    public ExportController exportController;
    public BatchController controller;
    public CheckResultController secondaryPanel;
    public ResultViews cardPanel;
    public FormBuilder batchForm;
    public MessageListPresenter messageListPresenter;
    /**
     * Flags read and written by the lifecycle callbacks, by startCheck and by
     * BackgroundCheckService. busy means a check is running. finished means the service was
     * started and onStart must stop it.
     */
    public final Notifier settings = new Notifier();

    public LinearLayout fieldsContainer;
    public LinearLayout resultsContainer;
    public ProgressBar progressBar;
    public CardDialog cardDialog;

    /**
     * Name of the FieldSpec chosen as the main field in onCreateView. When it stays null, the IMEI
     * row of MainActivity is hidden, attachMainFieldListener returns early, and validateAndCheck
     * passes the form values straight to the single-result controller.
     */
    public String mainImei;
    /**
     * Starts as the string from TextCipher and is replaced by the main field's format (or "" when
     * that is null) once a main field is found. DigitScanner.parse receives it together with
     * sourceLabel.
     */
    public String imeiFormat = TextCipher.impl.decrypt(new byte[]{}, new byte[]{});
    public String sourceLabel = "";
    /**
     * Scales the unit price in computeCost, except when viewOnlyBatch is set. For example, a base
     * of 10 with 1.25 gives Math.round(12.5) = 13.
     */
    public double priceMultiplier = 1.0;
    /**
     * True for a template service whose config is marked visible. In that case no batch action row
     * is built, the single-result views are used instead, and computeCost ignores priceMultiplier.
     */
    public boolean viewOnlyBatch;
    public boolean restorePending;
    /**
     * Incremented before each balance fetch in validateAndCheck, so every BalanceCheckTask
     * receives a fresh token number.
     */
    public int chargeCounter = 0;
    /**
     * validateAndCheck compares this with SystemClock.uptimeMillis(). A value set within the last
     * 10000 ms skips the balance fetch and leaves the dialog unlocked. Zero always counts as "not
     * refreshed".
     */
    public long lastChargeTime = 0;

    /**
     * Guards validateAndCheck and the single-result branch of startCheck against a second start.
     * setCheckingState sets it, and restoreAfterResume clears it.
     */
    public boolean checkInProgress;
    public boolean checking;
    /**
     * Text and relative compound drawables of the main button, captured by setCheckingState(true)
     * and put back by setCheckingState(false). Both fields are null while no check is shown.
     */
    public CharSequence savedButtonText;
    public Drawable[] savedDrawables;
    /**
     * Posted on mainHandler 300 ms after the main-field watcher is attached. Every post is
     * preceded by removeCallbacks, so at most one refresh is pending.
     */
    public final CostRefreshTask refreshRunnable = new CostRefreshTask(this, 0);
    /**
     * Kept as a field because the watcher is added to MainActivity's IMEI field, which belongs to
     * the activity. onDestroyView needs this exact instance to remove it again.
     */
    public ChangeWatcher textWatcher;

    /**
     * Starts the shared Notifier with all three flags false, so onStart does nothing until onStop
     * or startCheck has set finished.
     */
    public ImeiCheckFragment() {
        settings.busy = false;
        settings.finished = false;
        settings.cancelled = false;
    }

    /**
     * Formats with Locale.US so that the digits and separators do not change with the device
     * locale. The pattern comes from TextCipher.
     */
    public static String formatNumber(int value) {
        return String.format(Locale.US, TextCipher.impl.decrypt(new byte[]{}, new byte[]{}),
                Integer.valueOf(value));
    }

    /**
     * Returns the balance left after paying cost, or a fixed TextCipher string when the balance is
     * short. For example, balance 120 and cost 50 give formatNumber(70), while balance 30 and cost
     * 50 give the fixed string. A balance equal to the cost gives formatNumber(0).
     */
    public static String formatRemaining(int balance, int cost) {
        return balance >= cost ? formatNumber(balance - cost) : TextCipher.impl.decrypt(new byte[]{}, new byte[]{});
    }

    /**
     * Builds the whole view tree in code, with no layout XML. The steps are: config from the
     * arguments, a header row, an optional batch button row, the dynamic form built from the
     * non-main FieldSpec items, visibility rules, optional link and call buttons, then batch or
     * single-result views. Everything is wrapped in a FrameLayout with a custom scroll bar.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        palette = UiHelper.colors;

        // A missing argument Bundle is replaced by an empty one, so ServiceConfig is always built
        // from a non-null Bundle.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        serviceConfig = new ServiceConfig(args, activity);

        // The stats sink is enabled only when the config has an action whose value is true.
        // buildBatchViews uses this flag to decide between the five plain count views (flag false)
        // and a StatsPanel (flag true).
        state.sink.enabled = serviceConfig.action != null && serviceConfig.action.value;

        linkifyHelper = new ViewFactory(activity);
        exportController = new ExportController(activity, serviceConfig, state, this);

        ScrollView scroll = new ScrollView(activity);
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(UiHelper.surfaceColor);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // The 10 dp side padding here is cancelled for the result card in buildBatchViews, whose
        // side margins are -10 dp.
        int rootPad = UiHelper.dp(activity, 10);
        root.setPadding(rootPad, UiHelper.dp(activity, 6), rootPad, rootPad);
        root.setClipToPadding(false);
        scroll.addView(root);

        LinearLayout imeiRow = new LinearLayout(activity);
        imeiRow.setOrientation(LinearLayout.HORIZONTAL);
        imeiRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams imeiRowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imeiRowParams.bottomMargin = UiHelper.dp(activity, 8);
        imeiRow.setLayoutParams(imeiRowParams);

        int iconTint = UiHelper.iconTint;
        ImageButton backBtn = new ImageButton(activity);
        backBtn.setImageResource(R.drawable.ic_el_back);
        backBtn.setImageTintList(ColorStateList.valueOf(iconTint));
        backBtn.setBackgroundResource(R.drawable.elegant_btn_round);
        backBtn.setContentDescription(activity.getString(R.string.cards_back));
        int btnPad = UiHelper.dp(activity, 10);
        backBtn.setPadding(btnPad, btnPad, btnPad, btnPad);
        backBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int btnSize = UiHelper.dp(activity, 36);
        LinearLayout.LayoutParams backBtnParams = new LinearLayout.LayoutParams(btnSize, btnSize);
        backBtnParams.rightMargin = UiHelper.dp(activity, 10);
        backBtn.setLayoutParams(backBtnParams);
        // Every FragmentClickListener created by this fragment gets its own number: 0 action, 1
        // clear, 2 save-as, 3 copy, 4 single-result action, 6 open link, 7 call, 8 back.
        backBtn.setOnClickListener(new FragmentClickListener(this, 8));
        imeiRow.addView(backBtn);

        LinearLayout titleCol = new LinearLayout(activity);
        titleCol.setOrientation(LinearLayout.VERTICAL);
        titleCol.setLayoutParams(new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView heading = new TextView(activity);
        // The two title lines swap roles. A template service shows the batch title over the
        // service name, and any other service shows its name over the single-result title.
        heading.setText(serviceConfig.template ? activity.getString(R.string.batch_title_cards) : serviceConfig.name);
        heading.setTextColor(iconTint);
        heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        heading.setTypeface(null, Typeface.BOLD);
        heading.setIncludeFontPadding(false);
        titleCol.addView(heading);

        TextView subtitle = new TextView(activity);
        subtitle.setText(!serviceConfig.template ? activity.getString(R.string.single_result_title) : serviceConfig.name);
        int subtitleColor = UiHelper.subtitleColor;
        subtitle.setTextColor(subtitleColor);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f);
        subtitle.setIncludeFontPadding(false);
        subtitle.setPadding(0, UiHelper.dp(activity, 2), 0, 0);
        titleCol.addView(subtitle);

        imeiRow.addView(titleCol);
        root.addView(imeiRow);

        // There are three layouts. A non-template service gets neither flag. A template that is
        // visible gets viewOnlyBatch. A template that is not visible gets showBatch, which adds
        // the batch button row and the full batch panel.
        viewOnlyBatch = serviceConfig.template && serviceConfig.visible;
        final boolean showBatch = serviceConfig.template && !viewOnlyBatch;

        // Created for every layout, not only for batches, because buildSingleResultViews and
        // setCheckingState both store or read the main button through cardPanel.actionButtonA.
        cardPanel = new ResultViews(activity, serviceConfig);

        if (showBatch) {
            LinearLayout buttonRow = new LinearLayout(activity);
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams buttonRowParams = ResultViews.matchWidthParams();
            buttonRowParams.topMargin = UiHelper.dp(activity, 8);
            buttonRow.setLayoutParams(buttonRowParams);
            root.addView(buttonRow);
            int accent = UiHelper.accentColor;
            // The accent button's text colour is chosen by ColorContrastHelper against the accent
            // colour, so the label stays readable on any theme accent.
            cardPanel.actionButtonA = cardPanel.createButton(serviceConfig.actionLabel, accent, true);
            cardPanel.actionButtonA.setTypeface(null, Typeface.BOLD);
            cardPanel.actionButtonA.setBackgroundResource(R.drawable.elegant_btn_accent);
            cardPanel.actionButtonA.setTextColor(ColorContrastHelper.contrastingTextColor(accent));
            buttonRow.addView(cardPanel.actionButtonA);
            cardPanel.clearButton = cardPanel.createButton(activity.getString(R.string.dyn_btn_clear_imei), iconTint, true);
            buttonRow.addView(cardPanel.clearButton);
            // The save-as button exists only when the config's features contain this TextCipher
            // string. Otherwise cardPanel.saveAsButton stays null, which is why the listener setup
            // and updateButtonLabels both check it for null.
            String saveAsFeature = TextCipher.impl.decrypt(new byte[]{}, new byte[]{});
            if (serviceConfig.features.contains(saveAsFeature)) {
                cardPanel.saveAsButton = cardPanel.createButton(activity.getString(R.string.dyn_btn_save_as), iconTint, false);
                buttonRow.addView(cardPanel.saveAsButton);
            }
            // The result actions stay hidden until a check produces something to act on.
            cardPanel.showResultActions(false);
        }

        fieldsContainer = new LinearLayout(activity);
        fieldsContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(fieldsContainer);

        // The main field is matched by its format first, then by its type
        FieldSpec extrasResult = null;
        // This search only runs for template services with an item list. The first pass wins, so
        // an item whose format matches is preferred even when an earlier item matches by type. If
        // neither pass matches, extrasResult stays null and mainImei stays null.
        if (serviceConfig.template && serviceConfig.items != null) {
            for (FieldSpec item : (ArrayList<FieldSpec>) serviceConfig.items) {
                if (item != null && TextCipher.impl.decrypt(new byte[]{}, new byte[]{}).equals(item.format)) {
                    extrasResult = item;
                    break;
                }
            }
            if (extrasResult == null) {
                for (FieldSpec item : (ArrayList<FieldSpec>) serviceConfig.items) {
                    if (item != null && TextCipher.impl.decrypt(new byte[]{}, new byte[]{}).equals(item.type)) {
                        extrasResult = item;
                        break;
                    }
                }
            }
        }
        // Null format or pattern values become "", so the later DigitScanner.parse calls and
        // equality checks never receive null from these fields.
        if (extrasResult != null) {
            mainImei = extrasResult.name;
            imeiFormat = extrasResult.format != null ? extrasResult.format : "";
            sourceLabel = extrasResult.pattern != null ? extrasResult.pattern : "";
        }

        ArrayList<FieldSpec> dynamicItems = new ArrayList<>();
        // The main field is dropped by reference identity, so only the exact chosen object is left
        // out. When no main field was found, every item is kept for the form.
        for (FieldSpec extra : (ArrayList<FieldSpec>) serviceConfig.items) {
            if (extra != extrasResult) dynamicItems.add(extra);
        }

        // FormBuilder keeps one map per role, keyed by item name: fields holds value readers,
        // spinners holds formats, seekBars holds types, checks holds toggles, choices holds
        // dependent groups, and textValues holds text inputs. All six maps are cleared first, so a
        // rebuilt view starts with no entries left from an earlier one.
        FormBuilder form = new FormBuilder(activity, fieldsContainer);
        batchForm = form;
        LinkedHashMap valueReaders = form.fields;
        valueReaders.clear();
        LinkedHashMap formats = form.spinners;
        formats.clear();
        LinkedHashMap types = form.seekBars;
        types.clear();
        LinkedHashMap toggles = form.checks;
        toggles.clear();
        LinkedHashMap groups = form.choices;
        groups.clear();
        LinkedHashMap textFields = form.textValues;
        textFields.clear();
        form.notes = dynamicItems;
        LinearLayout formContainer = form.container;
        // The index is advanced by hand because the tile branch consumes several items itself and
        // then skips the index++ at the bottom of the loop.
        int index = 0;
        while (index < dynamicItems.size()) {
            FieldSpec item = dynamicItems.get(index);
            ViewFactory factory = form.factory;
            Context context = form.context;
            if (FormBuilder.isValid(item)) {
                // Up to three consecutive tile fields share one row
                ArrayList<FieldSpec> tiles = new ArrayList<>();
                // For example, five consecutive tile items give a row of three and a row of two.
                // The loop stops at the first item that is not a tile and leaves index on it, so
                // the next outer pass handles that item without skipping it.
                for (; index < dynamicItems.size() && tiles.size() < 3
                        && FormBuilder.isValid(dynamicItems.get(index)); index++) {
                    types.put(dynamicItems.get(index).name, dynamicItems.get(index).type);
                    tiles.add(dynamicItems.get(index));
                }
                form.currentContainer = formContainer;
                LinearLayout tileRow = new LinearLayout(context);
                tileRow.setOrientation(LinearLayout.HORIZONTAL);
                ViewGroup.MarginLayoutParams tileRowParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int tileMargin = UiHelper.dp(factory.context, 8);
                tileRowParams.setMargins(0, tileMargin, 0, tileMargin);
                tileRow.setLayoutParams(tileRowParams);
                for (int t = 0; t < tiles.size(); t++) {
                    FieldSpec tileItem = tiles.get(t);
                    // Each tile has weight 1 and width 0, so the tiles share the row equally. Only
                    // the gaps between tiles get an 8 dp right margin, which keeps the row's outer
                    // edges aligned with the other fields.
                    boolean notLast = t < tiles.size() - 1;
                    Context tileContext = factory.context;
                    ToggleCard tile = new ToggleCard(tileContext);
                    tile.setText(tileItem.label);
                    LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
                    if (notLast) {
                        tileParams.rightMargin = UiHelper.dp(tileContext, 8);
                    }
                    tile.setLayoutParams(tileParams);
                    tileRow.addView(tile);
                    // Each tile is registered both as a value reader (WidgetTextSource mode 3) and
                    // in the toggles map under its item name.
                    valueReaders.put(tileItem.name, new WidgetTextSource(tile, 3));
                    toggles.put(tileItem.name, tile);
                }
                form.currentContainer.addView(tileRow);
                continue;
            }
            // The type is recorded for every item that is not a tile. A format is recorded only
            // when the format or the pattern is non-empty, and validateAndCheck walks the spinners
            // map, so only those fields are validated.
            types.put(item.name, item.type);
            String itemPattern = item.pattern;
            boolean hasPattern = itemPattern != null && !itemPattern.isEmpty();
            if (!item.format.isEmpty() || hasPattern) {
                formats.put(item.name, item.format);
            }
            // An item that depends on another gets its own vertical container, and its views are
            // added to that container instead of the form. The container is registered under the
            // item name at the end of the pass so the visibility rules can show or hide the whole
            // block.
            boolean grouped = !item.dependsOn.isEmpty();
            LinearLayout group;
            if (grouped) {
                group = new LinearLayout(context);
                group.setOrientation(LinearLayout.VERTICAL);
                form.currentContainer = group;
            } else {
                form.currentContainer = formContainer;
                group = null;
            }
            String type = item.type;
            int kind;
            // Picks a widget kind by switching on the string's hashCode and then confirming with
            // equals, so a different string with the same hash still falls to -1. Kind -1 and any
            // unmatched type use the default text field.
            switch (type.hashCode()) {
                case -2004438503:
                    kind = type.equals(TextCipher.impl.decrypt(new byte[]{}, new byte[]{})) ? 1 : -1;
                    break;
                case -1217487446:
                    kind = type.equals(TextCipher.impl.decrypt(new byte[]{}, new byte[]{})) ? 8 : -1;
                    break;
                case -1206239059:
                    kind = type.equals(TextCipher.impl.decrypt(new byte[]{}, new byte[]{})) ? 0 : -1;
                    break;
                case -1034364087:
                    kind = type.equals(TextCipher.impl.decrypt(new byte[]{}, new byte[]{})) ? 5 : -1;
                    break;
                case -1002626734:
                    kind = type.equals(TextCipher.impl.decrypt(new byte[]{}, new byte[]{})) ? 10 : -1;
                    break;
                case -899647263:
                    kind = type.equals(TextCipher.impl.decrypt(new byte[]{}, new byte[]{})) ? 7 : -1;
                    break;
                case -868304044:
                    kind = type.equals(TextCipher.impl.decrypt(new byte[]{}, new byte[]{})) ? 6 : -1;
                    break;
                case 3076014:
                    kind = type.equals(TextCipher.impl.decrypt(new byte[]{}, new byte[]{})) ? 4 : -1;
                    break;
                case 3237038:
                    kind = type.equals(TextCipher.impl.decrypt(new byte[]{}, new byte[]{})) ? 9 : -1;
                    break;
                case 108270587:
                    kind = type.equals(TextCipher.impl.decrypt(new byte[]{}, new byte[]{})) ? 2 : -1;
                    break;
                case 1536891843:
                    kind = type.equals(TextCipher.impl.decrypt(new byte[]{}, new byte[]{})) ? 3 : -1;
                    break;
                default:
                    kind = -1;
                    break;
            }
            ArrayList options = item.options;
            switch (kind) {
                // Multi-line text input. When the item format equals the TextCipher string, an
                // ImeiPasteEditText in monospace is used; otherwise a plain EditText is used. Both
                // get the multiline style and fall back to the per-line hint when the item has no
                // hint.
                case 0: {
                    form.addNote(item);
                    String hint = context.getString(R.string.dyn_hint_number_per_line);
                    if (!item.hint.isEmpty()) {
                        hint = item.hint;
                    }
                    EditText text;
                    if (TextCipher.impl.decrypt(new byte[]{}, new byte[]{}).equals(item.format)) {
                        text = new ImeiPasteEditText(factory.context);
                        factory.styleInput(text, hint);
                        text.setTypeface(Typeface.MONOSPACE);
                        ViewFactory.applyMultilineStyle(text);
                    } else {
                        text = new EditText(factory.context);
                        factory.styleInput(text, hint);
                        ViewFactory.applyMultilineStyle(text);
                    }
                    form.currentContainer.addView(text);
                    text.addTextChangedListener(new ChangeWatcher(form, 0));
                    textFields.put(item.name, text);
                    valueReaders.put(item.name, new EditTextValue(text, 1));
                    break;
                }
                case 1: {
                    form.addNote(item);
                    // The spinner starts on the first option that matches the default
                    // case-insensitively. With an empty default or no match it stays on position
                    // 0.
                    String[] choices = (String[]) options.toArray(new String[0]);
                    String selected = item.defaultValue;
                    Context spinnerContext = factory.context;
                    Spinner spinner = new Spinner(spinnerContext);
                    ArrayAdapter adapter = new SpinnerAdapter(factory, spinnerContext, choices);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    spinner.setPopupBackgroundResource(R.drawable.elegant_card);
                    spinner.setBackgroundResource(R.drawable.elegant_input);
                    spinner.setPadding(UiHelper.dp(spinnerContext, 14), UiHelper.dp(spinnerContext, 12),
                            UiHelper.dp(spinnerContext, 14), UiHelper.dp(spinnerContext, 12));
                    spinner.setLayoutParams(factory.createFieldParams());
                    if (!selected.isEmpty()) {
                        for (int c = 0; c < choices.length; c++) {
                            if (choices[c].equalsIgnoreCase(selected)) {
                                spinner.setSelection(c);
                                break;
                            }
                        }
                    }
                    form.currentContainer.addView(spinner);
                    spinner.setOnItemSelectedListener(new FormSelectionListener(form));
                    valueReaders.put(item.name, new WidgetTextSource(spinner, 4));
                    break;
                }
                case 2: {
                    form.addNote(item);
                    RadioGroup radioGroup = new RadioGroup(context);
                    // Radio ids are raised before setId, so the buttons get ids 1..n and check(1)
                    // selects the first one. For example, three options give ids 1, 2 and 3, and
                    // the first is pre-checked. With no options, nothing is checked.
                    int radioId = 0;
                    while (radioId < options.size()) {
                        RadioButton radio = new RadioButton(context);
                        radio.setText((CharSequence) options.get(radioId));
                        radio.setTextColor(iconTint);
                        radioId++;
                        radio.setId(radioId);
                        radioGroup.addView(radio);
                    }
                    if (!options.isEmpty()) {
                        radioGroup.check(1);
                    }
                    radioGroup.setLayoutParams(factory.createFieldParams());
                    form.currentContainer.addView(radioGroup);
                    radioGroup.setOnCheckedChangeListener(new RadioChangeListener(form));
                    valueReaders.put(item.name, new SelectedRadioValue(radioGroup, options));
                    break;
                }
                case 3: {
                    // A checkbox shows its label on the box itself, so no separate note is added
                    // for it, unlike most other kinds.
                    CheckBox box = new CheckBox(context);
                    box.setText(item.label);
                    box.setTextColor(iconTint);
                    box.setLayoutParams(factory.createFieldParams());
                    form.currentContainer.addView(box);
                    valueReaders.put(item.name, new WidgetTextSource(box, 0));
                    toggles.put(item.name, box);
                    break;
                }
                case 4: {
                    form.addNote(item);
                    String hint = context.getString(R.string.dyn_hint_choose_date);
                    if (!item.hint.isEmpty()) {
                        hint = item.hint;
                    }
                    String date = item.defaultValue;
                    EditText text = new EditText(factory.context);
                    factory.styleInput(text, hint);
                    // The date field is clickable but not focusable, so tapping it does not open
                    // the keyboard and only triggers TwoTargetClickListener in mode 3. The default
                    // date is shown only when it is non-empty.
                    text.setFocusable(false);
                    text.setClickable(true);
                    if (!date.isEmpty()) {
                        text.setText(date);
                    }
                    text.setOnClickListener(new TwoTargetClickListener(factory, text, 3));
                    form.currentContainer.addView(text);
                    text.addTextChangedListener(new ChangeWatcher(form, 0));
                    valueReaders.put(item.name, new EditTextValue(text, 3));
                    break;
                }
                case 5: {
                    form.addNote(item);
                    LinearLayout stepRow = new LinearLayout(context);
                    stepRow.setOrientation(LinearLayout.HORIZONTAL);
                    stepRow.setGravity(Gravity.CENTER_VERTICAL);
                    stepRow.setLayoutParams(factory.createFieldParams());
                    EditText text = new EditText(context);
                    text.setInputType(InputType.TYPE_CLASS_NUMBER);
                    text.setTextColor(iconTint);
                    text.setGravity(Gravity.CENTER);
                    text.setBackgroundResource(R.drawable.elegant_input);
                    String startValue;
                    // An empty default falls back to the TextCipher string. The minus and plus
                    // buttons (StepClickListener modes 0 and 1) both act on this same numeric
                    // EditText.
                    if (!item.defaultValue.isEmpty()) {
                        startValue = item.defaultValue;
                    } else {
                        startValue = TextCipher.impl.decrypt(new byte[]{92}, new byte[]{});
                    }
                    text.setText(startValue);
                    Context stepContext = factory.context;
                    ViewGroup.MarginLayoutParams textParams = new LinearLayout.LayoutParams(0,
                            UiHelper.dp(stepContext, 44), 1.0F);
                    textParams.setMargins(UiHelper.dp(stepContext, 6), 0, UiHelper.dp(stepContext, 6), 0);
                    text.setLayoutParams(textParams);
                    View minusButton = factory.createButton(TextCipher.impl.decrypt(new byte[]{}, new byte[]{}));
                    View plusButton = factory.createButton(TextCipher.impl.decrypt(new byte[]{}, new byte[]{}));
                    minusButton.setOnClickListener(new StepClickListener(text, 0));
                    plusButton.setOnClickListener(new StepClickListener(text, 1));
                    stepRow.addView(minusButton);
                    stepRow.addView(text);
                    stepRow.addView(plusButton);
                    text.addTextChangedListener(new ChangeWatcher(form, 0));
                    form.currentContainer.addView(stepRow);
                    valueReaders.put(item.name, new EditTextValue(text, 0));
                    break;
                }
                case 6: {
                    LinearLayout switchRow = new LinearLayout(context);
                    switchRow.setOrientation(LinearLayout.HORIZONTAL);
                    switchRow.setGravity(Gravity.CENTER_VERTICAL);
                    switchRow.setLayoutParams(factory.createFieldParams());
                    TextView switchLabel = new TextView(context);
                    switchLabel.setText(item.label);
                    switchLabel.setTextColor(iconTint);
                    switchLabel.setTextSize(14.0F);
                    switchLabel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
                    Switch toggle = new Switch(context);
                    // The switch starts checked only when the default equals the TextCipher
                    // string, ignoring case. Every other default, including an empty one, starts
                    // it unchecked.
                    toggle.setChecked(TextCipher.impl.decrypt(new byte[]{}, new byte[]{})
                            .equalsIgnoreCase(item.defaultValue));
                    toggle.setOnCheckedChangeListener(new CheckChangeListener(form));
                    switchRow.addView(switchLabel);
                    switchRow.addView(toggle);
                    form.currentContainer.addView(switchRow);
                    valueReaders.put(item.name, new WidgetTextSource(toggle, 2));
                    break;
                }
                case 7: {
                    int min;
                    int max = 100;
                    // The range comes from the first two options. For example, ["10", "50"] gives
                    // min 10 and max 50. If the first option fails to parse, min becomes 0 and max
                    // stays 100. If only the second fails, max stays 100. With fewer than two
                    // options the range is 0 to 100.
                    if (options.size() >= 2) {
                        try {
                            min = Integer.parseInt((String) options.get(0));
                            try {
                                max = Integer.parseInt((String) options.get(1));
                            } catch (Exception ignored) {}
                        } catch (Exception e) {
                            min = 0;
                        }
                    } else {
                        min = 0;
                    }
                    int value;
                    // An empty default starts at min. An unparseable default starts at 0. For
                    // example, a default of "30" with the range 10 to 50 shows the label value 30.
                    if (!item.defaultValue.isEmpty()) {
                        value = 0;
                        try {
                            value = Integer.parseInt(item.defaultValue.trim());
                        } catch (Exception ignored) {}
                    } else {
                        value = min;
                    }
                    TextView seekLabel = new TextView(context);
                    seekLabel.setText(item.label + TextCipher.impl.decrypt(new byte[]{-78, 6}, new byte[]{})
                            + value);
                    seekLabel.setTextColor(subtitleColor);
                    seekLabel.setTextSize(13.0F);
                    int leftPad = UiHelper.dp(factory.context, 1);
                    Context seekContext = factory.context;
                    seekLabel.setPadding(leftPad, UiHelper.dp(seekContext, 5), UiHelper.dp(seekContext, 1),
                            UiHelper.dp(seekContext, 3));
                    form.currentContainer.addView(seekLabel);
                    SeekBar bar = new SeekBar(context);
                    // SeekBar works from 0, so the range is shifted by min. For example, min 10,
                    // max 50 and value 30 give max 40 and progress 20. SeekBarValue receives min
                    // because the bar itself only holds the offset.
                    bar.setMax(max - min);
                    bar.setProgress(value - min);
                    bar.setLayoutParams(factory.createFieldParams());
                    form.currentContainer.addView(bar);
                    bar.setOnSeekBarChangeListener(new ProgressListener(form, seekLabel, item, min));
                    valueReaders.put(item.name, new SeekBarValue(min, bar));
                    break;
                }
                case 8: {
                    // A fixed value with no view. Its reader always reports the item's default
                    // text.
                    valueReaders.put(item.name, new WidgetTextSource(item.defaultValue, 1));
                    break;
                }
                case 9:
                // Both kinds only show the label in a raised card. They register no value reader,
                // so they add nothing to the collected values.
                case 10: {
                    ViewGroup parent = form.currentContainer;
                    Context infoContext = factory.context;
                    TextView info = new TextView(infoContext);
                    info.setText(item.label);
                    info.setTextColor(subtitleColor);
                    info.setTextSize(13.5F);
                    info.setBackgroundResource(R.drawable.elegant_card_raised);
                    info.setPadding(UiHelper.dp(infoContext, 16), UiHelper.dp(infoContext, 12),
                            UiHelper.dp(infoContext, 16), UiHelper.dp(infoContext, 12));
                    info.setLayoutParams(factory.createFieldParams());
                    parent.addView(info);
                    break;
                }
                default: {
                    form.addNote(item);
                    // The generic text field uses the hint when there is one and the label
                    // otherwise. Any of the three TextCipher format strings switches it to numeric
                    // input.
                    String hint = item.label;
                    if (!item.hint.isEmpty()) {
                        hint = item.hint;
                    }
                    String startText = item.defaultValue;
                    String format = item.format;
                    EditText text = new EditText(factory.context);
                    factory.styleInput(text, hint);
                    if (!startText.isEmpty()) {
                        text.setText(startText);
                    }
                    if (TextCipher.impl.decrypt(new byte[]{}, new byte[]{}).equals(format)
                            || TextCipher.impl.decrypt(new byte[]{}, new byte[]{}).equals(format)
                            || TextCipher.impl.decrypt(new byte[]{}, new byte[]{}).equals(format)) {
                        text.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    form.currentContainer.addView(text);
                    text.addTextChangedListener(new ChangeWatcher(form, 0));
                    textFields.put(item.name, text);
                    valueReaders.put(item.name, new EditTextValue(text, 2));
                    break;
                }
            }
            // The group is added to the form only after its children are built, so it enters the
            // layout at this item's position with its content complete.
            if (grouped) {
                formContainer.addView(group);
                groups.put(item.name, group);
            }
            index++;
        }
        // Resets the current container so that anything added to the form after the loop lands in
        // the main container rather than in the last dependent group.
        form.currentContainer = formContainer;
        VisibilityRules visibility = form.rules;
        // The rules receive the list of non-main items. Every compound button in the labels map
        // gets a listener keyed by its name, and apply() then sets the initial visibility before
        // the screen is shown.
        visibility.rules = form.notes;
        Map toggleMap = visibility.labels;
        for (String key : (Set<String>) toggleMap.keySet()) {
            CompoundButton button = (CompoundButton) toggleMap.get(key);
            if (button == null) {
                continue;
            }
            button.setOnCheckedChangeListener(new CheckBoxChangeListener(visibility, key));
        }
        visibility.apply();

        batchForm.rules.state = new SearchQueryWatcher(this);

        // MainActivity's separate IMEI input row is visible only when a main field was found.
        if (activity instanceof MainActivity) {
            View imeiPanel = ((MainActivity) activity).imeiInputRow;
            if (imeiPanel != null) {
                imeiPanel.setVisibility(mainImei != null ? View.VISIBLE : View.GONE);
            }
        }

        String linkFeature = TextCipher.impl.decrypt(new byte[]{}, new byte[]{});
        // The link button needs both the feature string and a non-empty endpoint path, and the
        // call button needs both its feature string and a non-empty phone number. Both buttons are
        // appended to fieldsContainer below the form.
        if (serviceConfig.features.contains(linkFeature) && !serviceConfig.endpointPath.isEmpty()) {
            addActionButton(activity, getStringSafe(R.string.dyn_btn_open_link), new FragmentClickListener(this, 6));
        }

        String callFeature = TextCipher.impl.decrypt(new byte[]{}, new byte[]{});
        if (serviceConfig.features.contains(callFeature) && !serviceConfig.phone.isEmpty()) {
            addActionButton(activity, getStringSafe(R.string.dyn_btn_call), new FragmentClickListener(this, 7));
        }

        // Batch layouts and view-only batches both watch the main IMEI field. A plain
        // single-result service does not.
        if (showBatch) {
            buildBatchViews(activity, root);
            attachMainFieldListener();
        } else {
            buildSingleResultViews(activity, root);
            if (viewOnlyBatch) {
                attachMainFieldListener();
            }
        }

        // The scroll view is wrapped in a FrameLayout so ScrollBarView can draw its own bar over
        // it. The native vertical bar is turned off to avoid showing two.
        FrameLayout sizing = new FrameLayout(activity);
        sizing.addView(scroll, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scroll.setVerticalScrollBarEnabled(false);
        ScrollBarView.install(sizing, new CheckProgress(scroll, 4));

        return sizing;
    }

    /**
     * Adds the batch panel to root in this order: the progress bar, the stats row, a full-width
     * result card, and the summary text. The result card holds the status and clock row, a
     * divider, the search and copy row, the source hint, the log and the list container. It then
     * creates the presenter and the controller, wires the buttons, and either loads a saved batch
     * log or schedules a restore of the last saved input.
     */
    public final void buildBatchViews(Activity activity, LinearLayout root) {
        ResultViews panel = cardPanel;
        boolean statsEnabled = state.sink.enabled;
        Activity panelActivity = panel.activity;
        panel.progressBar = new ProgressBar(panelActivity, null, android.R.attr.progressBarStyleHorizontal);
        panel.progressBar.setIndeterminate(true);
        panel.progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dp(panelActivity, 10));
        progressParams.topMargin = UiHelper.dp(panelActivity, 10);
        panel.progressBar.setLayoutParams(progressParams);
        panel.progressBar.setProgressDrawable(panelActivity.getDrawable(R.drawable.elegant_progress));
        int accent = UiHelper.accentColor;
        panel.progressBar.setIndeterminateTintList(ColorStateList.valueOf(accent));
        root.addView(panel.progressBar);

        panel.statsRow = new LinearLayout(panelActivity);
        panel.statsRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams statsParams = ResultViews.matchWidthParams();
        statsParams.topMargin = UiHelper.dp(panelActivity, 10);
        panel.statsRow.setLayoutParams(statsParams);
        root.addView(panel.statsRow);
        int warningColor = UiHelper.warningColor;
        int successColor = UiHelper.successColor;
        // The five count views exist only when the stats sink is disabled. When it is enabled, a
        // StatsPanel fills statsRow instead, further down in this method.
        if (!statsEnabled) {
            panel.allCountView = panel.addStat(accent, panelActivity.getString(R.string.count_label_all), true);
            panel.unlockedView = panel.addStat(successColor, panelActivity.getString(R.string.dyn_stat_unlocked), true);
            panel.lockedView = panel.addStat(UiHelper.errorColor, panelActivity.getString(R.string.dyn_stat_locked), true);
            panel.unknownView = panel.addStat(warningColor, panelActivity.getString(R.string.dyn_stat_unknown), true);
            panel.invalidView = panel.addStat(UiHelper.subtitleColor, panelActivity.getString(R.string.dyn_stat_invalid), false);
        }

        LinearLayout resultCard = new LinearLayout(panelActivity);
        resultCard.setOrientation(LinearLayout.VERTICAL);
        resultCard.setBackgroundColor(Color.TRANSPARENT);
        int cardPad = UiHelper.dp(panelActivity, 0);
        resultCard.setPadding(cardPad, cardPad, cardPad, cardPad);
        LinearLayout.LayoutParams cardParams = ResultViews.matchWidthParams();
        cardParams.topMargin = UiHelper.dp(panelActivity, 10);
        // The -10 dp side margins cancel root's 10 dp padding, so the result card spans the full
        // width of the screen.
        cardParams.rightMargin = cardParams.leftMargin = -UiHelper.dp(panelActivity, 10);
        resultCard.setLayoutParams(cardParams);
        root.addView(resultCard);

        panel.summaryView = new TextView(panelActivity);
        panel.summaryView.setVisibility(View.GONE);
        panel.summaryView.setTextColor(accent);
        panel.summaryView.setTextSize(12.0F);
        Typeface mono = Typeface.MONOSPACE;
        panel.summaryView.setTypeface(mono);
        panel.summaryView.setTextIsSelectable(true);
        panel.summaryView.setBackgroundResource(R.drawable.elegant_card);
        panel.summaryView.setPadding(UiHelper.dp(panelActivity, 12), UiHelper.dp(panelActivity, 10),
                UiHelper.dp(panelActivity, 12), UiHelper.dp(panelActivity, 10));
        LinearLayout.LayoutParams summaryParams = ResultViews.matchWidthParams();
        summaryParams.topMargin = UiHelper.dp(panelActivity, 6);
        panel.summaryView.setLayoutParams(summaryParams);
        root.addView(panel.summaryView);

        LinearLayout statusRow = new LinearLayout(panelActivity);
        statusRow.setOrientation(LinearLayout.HORIZONTAL);
        statusRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams statusRowParams = ResultViews.matchWidthParams();
        panel.applySideMargins(statusRowParams);
        statusRow.setLayoutParams(statusRowParams);
        resultCard.addView(statusRow);

        panel.statusView = new TextView(panelActivity);
        panel.statusView.setVisibility(View.GONE);
        panel.statusView.setTextColor(warningColor);
        panel.statusView.setTextSize(13.0F);
        panel.statusView.setTypeface(mono, Typeface.BOLD);
        // The status text is laid out right to left whatever the content's own direction.
        panel.statusView.setTextDirection(View.TEXT_DIRECTION_RTL);
        panel.statusView.setTextIsSelectable(true);
        panel.statusView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        statusRow.addView(panel.statusView);

        panel.clockView = ResultViews.createClockView(panelActivity);
        LinearLayout.LayoutParams clockParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clockParams.leftMargin = UiHelper.dp(panelActivity, 8);
        panel.clockView.setLayoutParams(clockParams);
        statusRow.addView(panel.clockView);

        Button copyBtn = new Button(panelActivity);
        copyBtn.setText(panelActivity.getString(R.string.dyn_btn_copy_results));
        copyBtn.setTextColor(accent);
        copyBtn.setTypeface(null, Typeface.BOLD);
        copyBtn.setAllCaps(false);
        copyBtn.setBackgroundResource(R.drawable.elegant_btn_soft);
        copyBtn.setTextSize(13.0F);
        copyBtn.setStateListAnimator(null);
        copyBtn.setPadding(UiHelper.dp(panelActivity, 14), 0, UiHelper.dp(panelActivity, 14), 0);
        UiHelper.addIcon(copyBtn, R.drawable.ic_el_copy, accent, 14, 6);
        copyBtn.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, UiHelper.dp(panelActivity, 40)));
        // The copy button is stored on the panel before the search row is built, so it shares a
        // row with the search box and takes 44 dp of height there.
        panel.copyButton = copyBtn;
        // Hides the result actions again now that the copy button exists, so it starts hidden
        // together with the others.
        panel.showResultActions(false);

        View divider = new View(panelActivity);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dp(panelActivity, 1));
        panel.applySideMargins(dividerParams);
        dividerParams.topMargin = UiHelper.dp(panelActivity, 8);
        dividerParams.bottomMargin = UiHelper.dp(panelActivity, 8);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(UiHelper.dividerColor);
        resultCard.addView(divider);

        SearchBar searchBox = panel.styleHolder = new SearchBar(panelActivity);
        if (panel.copyButton != null) {
            LinearLayout searchRow = new LinearLayout(panelActivity);
            searchRow.setOrientation(LinearLayout.HORIZONTAL);
            searchRow.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams searchRowParams = ResultViews.matchWidthParams();
            panel.applySideMargins(searchRowParams);
            searchRowParams.topMargin = UiHelper.dp(panelActivity, 4);
            searchRowParams.bottomMargin = UiHelper.dp(panelActivity, 8);
            searchRow.setLayoutParams(searchRowParams);
            searchRow.addView(panel.styleHolder, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
            LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, UiHelper.dp(panelActivity, 44));
            copyParams.leftMargin = UiHelper.dp(panelActivity, 8);
            panel.copyButton.setLayoutParams(copyParams);
            searchRow.addView(panel.copyButton);
            resultCard.addView(searchRow);
        } else {
            LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            searchParams.topMargin = UiHelper.dp(panelActivity, 4);
            searchParams.bottomMargin = UiHelper.dp(panelActivity, 8);
            resultCard.addView(searchBox, searchParams);
        }

        // The hint text and its colour follow hasSummary, one pair for a result loaded from
        // history and another for a new result.
        boolean fromHistory = panel.config.hasSummary();
        panel.sourceHintView = new TextView(panelActivity);
        panel.sourceHintView.setText(panelActivity.getString(fromHistory ? R.string.dyn_source_hint_from_history
                : R.string.dyn_source_hint_new_result));
        panel.sourceHintView.setTextColor(fromHistory ? -14262 : -12789109);
        panel.sourceHintView.setTextSize(12.0F);
        panel.sourceHintView.setGravity(Gravity.END);
        panel.sourceHintView.setPadding(0, 0, 0, UiHelper.dp(panelActivity, 8));
        LinearLayout.LayoutParams hintParams = ResultViews.matchWidthParams();
        panel.applySideMargins(hintParams);
        panel.sourceHintView.setLayoutParams(hintParams);
        resultCard.addView(panel.sourceHintView);

        panel.logView = new TextView(panelActivity);
        panel.logView.setText(panelActivity.getString(R.string.dyn_batch_log_ready));
        panel.logView.setTextColor(successColor);
        panel.logView.setTextSize(12.0F);
        panel.logView.setTypeface(mono);
        panel.logView.setTextIsSelectable(true);
        LinearLayout.LayoutParams logParams = ResultViews.matchWidthParams();
        panel.applySideMargins(logParams);
        panel.logView.setLayoutParams(logParams);
        resultCard.addView(panel.logView);

        panel.listContainer = new LinearLayout(panelActivity);
        panel.listContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams listParams = ResultViews.matchWidthParams();
        listParams.topMargin = UiHelper.dp(panelActivity, 4);
        panel.listContainer.setLayoutParams(listParams);
        resultCard.addView(panel.listContainer);

        ImageUrlUtils imageUtils = new ImageUrlUtils(activity);
        SummaryInfo summaryInfo = serviceConfig.summaryInfo;
        ScanResultInfo summaryStyle;
        if (summaryInfo == null) {
            summaryStyle = null;
        } else {
            // Null titles fall back to the default more and less labels. Each colour is used only
            // when its text parses with Color.parseColor. For example, "#FF8800" parses, while a
            // malformed value throws and keeps the theme colour.
            String moreLabel = summaryInfo.title == null
                    ? activity.getString(R.string.dyn_default_more_label) : summaryInfo.title;
            String lessLabel = summaryInfo.subtitle == null
                    ? activity.getString(R.string.dyn_default_less_label) : summaryInfo.subtitle;
            ArrayList entries = new ArrayList<>(summaryInfo.items);
            int highlight = UiHelper.highlightColor;
            String highlightText = summaryInfo.firstText;
            if (highlightText != null && !highlightText.trim().isEmpty()) {
                try {
                    highlight = Color.parseColor(highlightText.trim());
                } catch (Exception ignored) {}
            }
            int moreLessColor = warningColor;
            String accentText = summaryInfo.secondText;
            if (accentText != null && !accentText.trim().isEmpty()) {
                try {
                    moreLessColor = Color.parseColor(accentText.trim());
                } catch (Exception ignored) {}
            }
            summaryStyle = new ScanResultInfo(entries, summaryInfo.collapsible, moreLabel, lessLabel,
                    summaryInfo.highlighted, highlight, moreLessColor);
        }
        // The presenter draws result entries into the card's list container and uses mainHandler
        // for UI work. It gets a null summary style when the config has no summary info.
        messageListPresenter = new MessageListPresenter(activity, cardPanel.listContainer, mainHandler,
                new ResultLauncher(this), imageUtils, summaryStyle);

        // The controller receives every shared object, including the Notifier and this fragment.
        // The StatsPanel is attached as its scheduler only when the sink is enabled, which is why
        // onStop checks the scheduler for null.
        controller = new BatchController(activity, serviceConfig, state, cardPanel, messageListPresenter, executor, mainHandler, settings, this);
        if (state.sink.enabled) {
            controller.scheduler = new StatsPanel(activity, cardPanel.statsRow, state.sink, new ResultLauncher(this));
        }

        if (cardPanel.styleHolder != null) {
            // Query changes in the search box and the presenter's counter updates both report back
            // to this fragment through SearchQueryWatcher.
            cardPanel.styleHolder.setOnQueryChanged(new SearchQueryWatcher(this));
            messageListPresenter.counterHost = new SearchQueryWatcher(this);
        }
        cardPanel.actionButtonA.setOnClickListener(new FragmentClickListener(this, 0));
        cardPanel.clearButton.setOnClickListener(new FragmentClickListener(this, 1));
        if (cardPanel.saveAsButton != null) {
            cardPanel.saveAsButton.setOnClickListener(new FragmentClickListener(this, 2));
        }
        if (cardPanel.copyButton != null) {
            cardPanel.copyButton.setOnClickListener(new FragmentClickListener(this, 3));
        }

        if (serviceConfig.hasSummary()) {
            // An inactive service shown from a saved summary keeps a disabled action button with
            // the view-only label, so no new check can be started from it.
            if (!serviceConfig.active) {
                if (cardPanel.actionButtonA != null) {
                    cardPanel.actionButtonA.setEnabled(false);
                    cardPanel.actionButtonA.setText(UiHelper.styleLabel(getStringSafe(R.string.dyn_btn_view_only)));
                }
            }
            // The request is used as a plain carrier for the loader: the activity in owner, the
            // run state in input, the panel in format, the controller in pattern, the handler in
            // fields and the executor in values. The status line shows the loading text before
            // BatchLogTask runs on the executor.
            CheckRequest request = new CheckRequest();
            request.owner = activity;
            request.input = state;
            request.format = cardPanel;
            request.pattern = controller;
            request.fields = mainHandler;
            request.values = executor;
            String batchName = serviceConfig.batchName;
            String loadingText = request.formatString(R.string.dyn_status_loading_batch_log_template, batchName);
            TextView statusView = cardPanel.statusView;
            if (statusView != null) {
                statusView.setText(loadingText);
            }
            ExecutorService loader = (ExecutorService) request.values;
            loader.execute(new BatchLogTask(request, activity, batchName, serviceConfig.batchPath, 3));
        } else {
            // Restore the last saved input for this service, dropping it if it no longer matches
            BatchController batchController = controller;
            // The gate is this fragment, so the restore happens only while it is attached. The
            // saved text is read under the service id and must match the TextCipher pattern; text
            // that does not match is cleared from the store. A valid entry is restored 250 ms
            // later on the controller's handler.
            if (((ImeiCheckFragment) batchController.gate).isAttached()) {
                ServiceConfig config = batchController.labels;
                String serviceId = config.serviceId;
                if (serviceId != null && !serviceId.isEmpty()) {
                    Context appContext = batchController.activity.getApplicationContext();
                    String key = config.serviceId;
                    String saved;
                    if (key != null && !key.isEmpty()) {
                        saved = appContext.getSharedPreferences(OrderStore.PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
                        if (!saved.isEmpty()) {
                            if (!saved.matches(TextCipher.impl.decrypt(new byte[]{}, new byte[]{}))) {
                                OrderStore.clearOrder(appContext, key);
                                saved = null;
                            }
                        } else {
                            saved = null;
                        }
                    } else {
                        saved = null;
                    }
                    if (saved != null) {
                        batchController.handler.postDelayed(new RestoreImeiTask(batchController, saved, appContext), 250L);
                    }
                }
            }
        }
    }

    public final void buildSingleResultViews(Activity activity, LinearLayout root) {
        // The single-result action button becomes cardPanel.actionButtonA, so setCheckingState
        // disables and relabels it just as it does the batch button.
        Button doneBtn = new Button(activity);
        doneBtn.setText(serviceConfig.actionLabel);
        doneBtn.setTextColor(ColorContrastHelper.contrastingTextColor(UiHelper.accentColor));
        doneBtn.setAllCaps(false);
        doneBtn.setTypeface(null, Typeface.BOLD);
        doneBtn.setBackgroundResource(R.drawable.elegant_btn_accent);
        doneBtn.setStateListAnimator(null);
        doneBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams doneParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dp(activity, 54));
        doneParams.topMargin = UiHelper.dp(activity, 16);
        doneBtn.setLayoutParams(doneParams);
        root.addView(doneBtn);
        cardPanel.actionButtonA = doneBtn;

        progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.topMargin = UiHelper.dp(activity, 8);
        progressBar.setLayoutParams(progressParams);
        root.addView(progressBar);

        TextView timerText = ResultViews.createClockView(activity);
        LinearLayout.LayoutParams timerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timerParams.topMargin = UiHelper.dp(activity, 6);
        timerParams.gravity = Gravity.END;
        timerText.setLayoutParams(timerParams);
        root.addView(timerText);

        resultsContainer = new LinearLayout(activity);
        resultsContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams resultsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resultsParams.topMargin = UiHelper.dp(activity, 8);
        resultsContainer.setLayoutParams(resultsParams);
        root.addView(resultsContainer);

        // The progress bar, the clock view and the results container built here are passed to
        // CheckResultController, which owns them from now on. The button is wired only after the
        // controller exists.
        secondaryPanel = new CheckResultController(activity, serviceConfig, state, resultsContainer, progressBar, timerText, executor, mainHandler, settings, this);
        doneBtn.setOnClickListener(new FragmentClickListener(this, 4));
    }

    /**
     * Stops the background service that onStop started, then clears finished so a second onStart
     * does not stop it again. The stop is skipped only while both cancelled and busy are true.
     */
    @Override
    public final void onStart() {
        super.onStart();
        Activity activity = getActivity();
        if (!settings.cancelled || !settings.busy) {
            if (settings.finished && activity != null) {
                BackgroundCheckService.stop(activity, settings);
                settings.finished = false;
            }
        }
    }

    /**
     * If a check is still busy when the screen stops, BackgroundCheckService is started with the
     * shared Notifier, and finished is set so the next onStart stops it. Any open stats hint popup
     * is dismissed first.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (controller != null && controller.scheduler != null) {
            controller.scheduler.hintState.dismissPopup();
        }
        Activity activity = getActivity();
        if (settings.busy && activity != null) {
            BackgroundCheckService.start(activity, settings);
            settings.finished = true;
        }
    }

    /**
     * Unpauses both timers. A running timer has its pending tick removed before ticking at once,
     * so the display catches up immediately without two tick chains running.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (controller != null) {
            ElapsedTimer timer = controller.timer;
            timer.paused = false;
            if (timer.running) {
                timer.handler.removeCallbacks(timer.tickRunnable);
                timer.tick();
            }
        }
        if (secondaryPanel != null) {
            ElapsedTimer timer = secondaryPanel.batchTimer;
            timer.paused = false;
            if (timer.running) {
                timer.handler.removeCallbacks(timer.tickRunnable);
                timer.tick();
            }
        }
    }

    /**
     * Pauses both timers and drops their pending ticks before super.onPause, so nothing ticks
     * while the screen is hidden.
     */
    @Override
    public final void onPause() {
        if (controller != null) {
            ElapsedTimer timer = controller.timer;
            timer.paused = true;
            timer.handler.removeCallbacks(timer.tickRunnable);
        }
        if (secondaryPanel != null) {
            ElapsedTimer timer = secondaryPanel.batchTimer;
            timer.paused = true;
            timer.handler.removeCallbacks(timer.tickRunnable);
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // The stop flag on the shared state is set before the executors are shut down. The
        // generation counters are raised, so work started under the old generation can be told
        // apart from any later work.
        state.stopped = true;
        try { executor.shutdownNow(); } catch (Exception ignored) {}
        if (messageListPresenter != null) {
            messageListPresenter.generation++;
            messageListPresenter.loadExecutor.shutdownNow();
            messageListPresenter.imageExecutor.shutdownNow();
        }
        if (controller != null) {
            ListLoader lookup = controller.submitter;
            lookup.generation++;
            lookup.executor.shutdownNow();
            ElapsedTimer timer = controller.timer;
            timer.stopped = true;
            timer.running = false;
            timer.handler.removeCallbacks(timer.tickRunnable);
        }
        if (secondaryPanel != null) {
            ElapsedTimer timer = secondaryPanel.batchTimer;
            timer.stopped = true;
            timer.running = false;
            timer.handler.removeCallbacks(timer.tickRunnable);
        }
        super.onDestroy();
    }

    /**
     * Runs a check along one of two paths. For every layout except the view-only batch, it fully
     * resets the batch controller and submits a CheckScreenTask. For a view-only batch, it builds
     * a payload from the valid IMEIs and the form values and passes it to the single-result
     * controller.
     */
    public final void startCheck(String imeiInput, Map<String, String> itemValues) {
        if (!isAttached()) return;
        if (!viewOnlyBatch) {
            BatchController batchController = controller;
            String format = imeiFormat;
            String pattern = sourceLabel;
            // The controller flags, the service, the button, the history, the log, the list, the
            // timer, the counters and the stats are all reset before CheckScreenTask is submitted,
            // so the new run starts from zeroed state.
            batchController.stopRequested = false;
            batchController.batch.stopped = false;
            batchController.batch.running = true;
            Notifier notifier = batchController.notifier;
            Activity controllerActivity = batchController.activity;
            notifier.busy = true;
            notifier.cancelled = false;
            // The service's static progress and max are cleared before it is started, so it does
            // not show the previous run's counts.
            BackgroundCheckService.progress = 0;
            BackgroundCheckService.max = 0;
            notifier.cancelled = true;
            if (controllerActivity != null) {
                // finished is set because the service is now running, so a later onStart stops it.
                BackgroundCheckService.start(controllerActivity, notifier);
                notifier.finished = true;
            }
            batchController.ui.actionButtonA.setText(batchController.getStringOrEmpty(R.string.dyn_btn_stop));
            batchController.ui.actionButtonA.setEnabled(true);
            CheckRunState history = batchController.batch;
            history.summary = "";
            history.report.setLength(0);
            history.enabled = false;
            history.failed = false;
            batchController.ui.setProgress(0);
            batchController.ui.logView.setText("");
            // Clearing the pending key and result and raising the generation mark any lookup still
            // running from the previous batch as belonging to an older generation.
            ListLoader lookup = batchController.submitter;
            lookup.pendingKey = null;
            lookup.pendingResult = null;
            lookup.generation++;
            MessageListPresenter presenter = batchController.logger;
            presenter.items.clear();
            presenter.shownCount = 0;
            presenter.rebuild();
            presenter.updateCounter();
            batchController.batch.label = "";
            ElapsedTimer timer = batchController.timer;
            timer.handler.removeCallbacks(timer.tickRunnable);
            timer.running = false;
            timer.startTime = 0L;
            TextView timerLabel = timer.timerView;
            if (timerLabel != null) {
                timerLabel.setText("");
                timerLabel.setVisibility(View.GONE);
            }
            batchController.checkedCount = 0;
            batchController.totalCount = 0;
            batchController.invalidCount = 0;
            batchController.aborted = false;
            batchController.finishing = false;
            batchController.submitUnconfirmed = false;
            batchController.retryPending = false;
            batchController.paused = false;
            ResultViews panel = batchController.ui;
            TextView statusView = panel.statusView;
            if (statusView != null) {
                statusView.setText("");
                panel.statusView.setVisibility(View.GONE);
            }
            batchController.ui.showResultActions(false);
            ScanHistory sink = batchController.batch.sink;
            // With the stats sink enabled, its entries, seen set, filter, version and depth are
            // cleared and the panel is refreshed. Otherwise the five count views are zeroed.
            if (sink.enabled) {
                sink.seen.clear();
                sink.entries.clear();
                sink.filter = null;
                sink.version = 0;
                sink.depth = 0;
                batchController.refresh();
            } else {
                batchController.ui.updateCounts(0, 0, 0, 0, 0);
            }
            // Every field is given a default first and then overwritten from the config and the
            // arguments: the service id, the raw input, the config items, the form values, and the
            // main field's format and pattern.
            CheckRequest request = new CheckRequest();
            request.owner = "";
            request.input = "";
            request.fields = new ArrayList<>();
            request.format = TextCipher.impl.decrypt(new byte[]{}, new byte[]{});
            request.pattern = "";
            ServiceConfig config = batchController.labels;
            request.owner = config.serviceId;
            request.input = imeiInput;
            request.fields = config.items;
            request.values = itemValues;
            request.format = format;
            request.pattern = pattern;
            batchController.executor.execute(new CheckScreenTask(batchController, batchController.activity, request, 0));
            return;
        }
        // For example, valid IMEIs "A" and "B" become "A\nB" under the main field name. The main
        // field goes in first and the other form values follow, and the LinkedHashMap keeps that
        // order. A value keyed by the main name itself is skipped so the joined list is not
        // overwritten. Without any valid IMEI the method returns before the button is changed.
        if (checkInProgress || secondaryPanel == null) return;
        String itemName = mainImei;
        ArrayList imeis = DigitScanner.parse(imeiInput, imeiFormat, sourceLabel).valid;
        Map<String, String> payload = new LinkedHashMap<>();
        StringBuilder imeiLines = new StringBuilder();
        for (int i = 0; i < imeis.size(); i++) {
            if (i > 0) imeiLines.append('\n');
            imeiLines.append((String) imeis.get(i));
        }
        payload.put(itemName, imeiLines.toString());
        if (itemValues != null) {
            for (Map.Entry<String, String> entry : itemValues.entrySet()) {
                if (!itemName.equals(entry.getKey())) {
                    payload.put(entry.getKey(), entry.getValue());
                }
            }
        }
        if (imeis.size() == 0) return;
        setCheckingState(true);
        secondaryPanel.startCheck(payload);
    }

    /**
     * Clears the in-progress flag unconditionally, but touches the button only while the fragment
     * is attached.
     */
    public final void restoreAfterResume() {
        checkInProgress = false;
        if (isAttached()) {
            setCheckingState(false);
        }
    }

    /**
     * Disables the main button while checking and swaps in a checking label and an hourglass icon.
     * It saves the old text and the four relative drawables (start, top, end, bottom) so they can
     * be restored later. Restoring only happens when something was saved, so a repeated false call
     * leaves the button as it is.
     */
    public final void setCheckingState(boolean checking) {
        checkInProgress = checking;
        if (cardPanel == null || cardPanel.actionButtonA == null) return;
        Button mainBtn = cardPanel.actionButtonA;
        mainBtn.setEnabled(!checking);
        if (checking) {
            savedButtonText = mainBtn.getText();
            savedDrawables = mainBtn.getCompoundDrawablesRelative();
            mainBtn.setText(UiHelper.styleLabel(getStringSafe(R.string.dyn_btn_checking)));
            UiHelper.addIcon(mainBtn, R.drawable.ic_el_hourglass, ColorContrastHelper.contrastingTextColor(UiHelper.accentColor), 16, 6);
        } else if (savedButtonText != null) {
            mainBtn.setText(savedButtonText);
            if (savedDrawables != null && savedDrawables.length == 4) {
                mainBtn.setCompoundDrawablesRelative(
                        savedDrawables[0], savedDrawables[1], savedDrawables[2], savedDrawables[3]);
            }
            savedButtonText = null;
            savedDrawables = null;
        }
    }

    /**
     * Updates the labels first, then shows the folder name as a toast only when it is non-null and
     * the fragment is attached.
     */
    public final void showFolderName(String folderName) {
        updateButtonLabels(folderName);
        if (isAttached() && folderName != null) Toast.makeText(getActivity(), folderName, Toast.LENGTH_SHORT).show();
    }

    /**
     * Requires both isAdded and a non-null activity, so callbacks that arrive during detachment
     * are treated as detached.
     */
    public final boolean isAttached() {
        return isAdded() && getActivity() != null;
    }

    /**
     * Returns "" when there is no activity or when the lookup throws, so callers can always pass
     * the result to setText or a toast.
     */
    public final String getStringSafe(int resId) {
        String s = "";
        try {
            Context context = getActivity();
            if (context != null) {
                s = context.getString(resId);
            }
        } catch (Throwable ignored) {}
        return s;
    }

    /**
     * The single-result save button shows the save label while state.enabled is set, and the
     * choose-folder label when it is not set and no counter is given. The batch save-as button is
     * relabelled only when both state.enabled and a counter are present.
     */
    public final void updateButtonLabels(String counter) {
        TextView doBtn = secondaryPanel != null ? secondaryPanel.saveFolderButton : null;
        if (doBtn != null && state.enabled) {
            doBtn.setText(getStringSafe(R.string.dyn_btn_save_results));
        } else if (doBtn != null && counter == null) {
            doBtn.setText(getStringSafe(R.string.dyn_btn_choose_folder));
        }
        if (cardPanel != null) {
            TextView statusTv = cardPanel.saveAsButton;
            if (statusTv != null && state.enabled && counter != null) {
                statusTv.setText(getStringSafe(R.string.dyn_btn_save_as));
            }
        }
    }

    /**
     * On success, stores the service id and the current IMEI text under two TextCipher keys,
     * writing "" in place of nulls. apply() writes asynchronously and storage errors are ignored.
     * The redirect to login runs whether or not the save happened, whenever the activity is a
     * BaseActivity.
     */
    public final void persistState(boolean success) {
        Context ctx = getActivity();
        if (success && ctx != null) {
            String serviceId = serviceConfig.serviceId;
            String imeiText = getActivity() instanceof MainActivity
                    ? CharsetMode.readText(((MainActivity) getActivity()).imeiInput) : "";
            try {
                SharedPreferences.Editor editor = ctx.getSharedPreferences(PrefReader.prefsName, Context.MODE_PRIVATE).edit();
                editor.putString(TextCipher.impl.decrypt(new byte[]{}, new byte[]{}),
                                serviceId != null ? serviceId : "")
                        .putString(TextCipher.impl.decrypt(new byte[]{}, new byte[]{}),
                                imeiText != null ? imeiText : "")
                        .apply();
            } catch (Exception ignored) {}
        }
        if (ctx instanceof BaseActivity) {
            ((BaseActivity) ctx).redirectToLogin();
        }
    }

    /**
     * Runs validation in stages and stops at the first failure with a toast or a field error:
     * activity and busy guards, license mode, the visible formatted form fields, active price, the
     * no-main-field path, the main IMEI, the choice group, and the cost. A positive cost opens a
     * confirmation dialog that carries the input and values. A cost of zero or less starts the
     * check immediately.
     */
    public final void validateAndCheck() {
        Activity activity = getActivity();
        if (activity == null) return;
        boolean isMain = activity instanceof MainActivity;
        if (isMain) {
            ((MainActivity) activity).hideKeyboard();
        }
        if (checkInProgress) return;

        LicenseState licenseState = LicenseState.load(activity);
        // Any license mode other than FIRST blocks the check and shows MainActivity's locked
        // dialog when that activity is present.
        if (licenseState.mode != Mode.FIRST) {
            if (isMain) {
                ((MainActivity) activity).showLockedDialog();
            }
            return;
        }

        // Validate the dynamic form fields
        FormBuilder form = batchForm;
        LinkedHashMap formValues = form.collectValues();
        LinkedHashMap itemsByName = new LinkedHashMap<>();
        for (FieldSpec spec : (List<FieldSpec>) form.notes) {
            itemsByName.put(spec.name, spec);
        }
        String formError = null;
        // Only fields with a recorded format are walked, in insertion order. A field whose
        // visibility rule does not match the current values is skipped. The first failing field
        // sets formError and ends the walk.
        Iterator iterator = form.spinners.entrySet().iterator();
        outer:
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String format = (String) entry.getValue();
            FieldSpec spec = (FieldSpec) itemsByName.get(key);
            if (spec != null && !VisibilityRules.matches(spec, formValues)) {
                continue;
            }
            String pattern = spec != null ? spec.pattern : null;
            String text = formValues.get(key) != null ? (String) formValues.get(key) : "";
            Context context = form.context;
            // This branch applies to text inputs whose format equals the TextCipher string. split
            // with limit -1 keeps trailing empty lines, so the reported line numbers match what
            // the user sees. Blank lines are skipped, duplicates are only counted, and each other
            // failure records a 1-based line number. For example, a bad third line gives
            // LineError(3, reason).
            if (TextCipher.impl.decrypt(new byte[]{}, new byte[]{}).equals(format) && form.textValues.containsKey(key)) {
                EditText field = (EditText) form.textValues.get(key);
                ImeiList imeiList = new ImeiList();
                List accepted = (List) imeiList.accepted;
                List lineErrors = (List) imeiList.errors;
                if (text != null) {
                    HashSet seen = new HashSet<>();
                    String[] lines = text.split("\n", -1);
                    for (int line = 0; line < lines.length; line++) {
                        String normalized = DigitScanner.normalize(lines[line]);
                        if (normalized.isEmpty()) {
                            continue;
                        }
                        ParseResult result = DigitScanner.parse(normalized,
                                TextCipher.impl.decrypt(new byte[]{}, new byte[]{}), pattern);
                        ArrayList issues = result.errors;
                        if (issues.isEmpty()) {
                            ArrayList valid = result.valid;
                            if (!valid.isEmpty()) {
                                String imei = (String) valid.get(0);
                                if (seen.add(imei)) {
                                    accepted.add(imei);
                                } else {
                                    imeiList.duplicates++;
                                }
                                continue;
                            }
                        }
                        // A line that parses with neither a valid value nor an issue is reported
                        // with the generic reason.
                        ImeiError reason = issues.isEmpty() ? ImeiError.GENERIC : ((ValidationIssue) issues.get(0)).reason;
                        lineErrors.add(new LineError(line + 1, reason));
                    }
                }
                String message;
                // Nothing entered at all, or only duplicates, asks for IMEIs. Line errors produce
                // the error list. No message means at least one IMEI was accepted and no line
                // failed.
                if (accepted.isEmpty() && lineErrors.isEmpty() && imeiList.duplicates == 0) {
                    message = context.getString(R.string.dyn_validation_enter_imei);
                } else if (!lineErrors.isEmpty()) {
                    // At most five line errors are listed, the rest are counted
                    StringBuilder builder = new StringBuilder();
                    int shown = 0;
                    for (LineError lineError : (List<LineError>) lineErrors) {
                        // For example, eight failing lines list the first five, followed by a "3
                        // more" line built from the more-lines template.
                        if (shown == 5) {
                            break;
                        }
                        if (builder.length() > 0) {
                            builder.append('\n');
                        }
                        int messageId;
                        // The message is chosen by the enum's ordinal position. Ordinal 0 and any
                        // ordinal above 5 use the invalid-length message, so reordering ImeiError
                        // changes which text is shown.
                        switch (lineError.reason.ordinal()) {
                            case 1:
                                messageId = R.string.dyn_error_invalid_luhn;
                                break;
                            case 2:
                                messageId = R.string.dyn_error_repeated_digits;
                                break;
                            case 3:
                                messageId = R.string.dyn_error_duplicate_imei;
                                break;
                            case 4:
                                messageId = R.string.dyn_error_invalid_format;
                                break;
                            case 5:
                                messageId = R.string.dyn_error_value_too_long;
                                break;
                            default:
                                messageId = R.string.dyn_error_invalid_length;
                                break;
                        }
                        Object[] formatArgs = new Object[]{lineError.line, context.getString(messageId)};
                        builder.append(context.getString(R.string.dyn_validation_line_error_template, formatArgs));
                        shown++;
                    }
                    int remaining = lineErrors.size() - shown;
                    if (remaining > 0) {
                        builder.append('\n');
                        builder.append(context.getString(R.string.dyn_validation_more_lines_template,
                                Integer.valueOf(remaining)));
                    }
                    message = builder.toString();
                } else if (accepted.isEmpty()) {
                    message = context.getString(R.string.dyn_validation_enter_imei);
                } else {
                    message = null;
                }
                // On success the field is rewritten to the joined accepted list, which drops blank
                // lines and duplicates. The rewrite happens only when the text differs, because
                // setText fires the field's change watcher.
                if (field != null) {
                    field.setError(message);
                    if (message != null) {
                        field.requestFocus();
                    } else if (!imeiList.joined().equals(field.getText().toString())) {
                        field.setText(imeiList.joined());
                    }
                }
                if (message != null) {
                    formError = message;
                    break;
                }
            } else if (TextCipher.impl.decrypt(new byte[]{}, new byte[]{}).equals(form.seekBars.get(key))) {
                String[] lines = text.split("\n");
                boolean anyLine = false;
                for (int line = 0; line < lines.length; line++) {
                    String trimmed = lines[line].trim();
                    if (trimmed.isEmpty()) {
                        continue;
                    }
                    String lineMessage = form.messageFor(InputValidator.validate(format, trimmed, pattern));
                    if (lineMessage != null) {
                        formError = context.getString(R.string.dyn_validation_line_error_template,
                                Integer.valueOf(line + 1), lineMessage);
                        break outer;
                    }
                    anyLine = true;
                }
                if (!anyLine && !format.isEmpty()) {
                    formError = context.getString(R.string.dyn_validation_enter_at_least_one);
                    break;
                }
            } else {
                // Any other field is validated as one whole value.
                formError = form.messageFor(InputValidator.validate(format, text, pattern));
                if (formError != null) {
                    break;
                }
            }
        }
        if (formError != null) {
            Toast.makeText(activity, formError, Toast.LENGTH_LONG).show();
            return;
        }
        // The values are collected a second time because the IMEI branch above may have rewritten
        // a field's text.
        LinkedHashMap itemValues = batchForm.collectValues();

        if (!serviceConfig.active) {
            Toast.makeText(activity, getStringSafe(R.string.dyn_error_price_unknown), Toast.LENGTH_LONG).show();
            return;
        }

        // Inline-only scan submission
        if (mainImei == null) {
            if (secondaryPanel != null) {
                setCheckingState(true);
                secondaryPanel.startCheck(itemValues);
            } else {
                Toast.makeText(activity, getStringSafe(R.string.dyn_error_no_main_field), Toast.LENGTH_LONG).show();
            }
            return;
        }

        // Validate main IMEI field (scan submission)
        String inputValue = isMain
                ? CharsetMode.readText(((MainActivity) activity).imeiInput) : "";
        ParseResult parsed = DigitScanner.parse(inputValue, imeiFormat, sourceLabel);
        // There are three outcomes. Nothing parsed and no issues means the main IMEI is required.
        // Issues but no valid value means it is invalid. At least one valid value passes, even if
        // other lines had issues.
        String mainError = parsed.valid.isEmpty() && parsed.errors.isEmpty()
                ? getStringSafe(R.string.dyn_error_main_imei_required)
                : parsed.valid.isEmpty() ? getStringSafe(R.string.dyn_error_main_imei_invalid) : null;

        if (mainError != null) {
            if (isMain) {
                TextView imeiField = ((MainActivity) activity).imeiInput;
                if (imeiField != null) imeiField.setError(mainError);
            }
            Toast.makeText(activity, mainError, Toast.LENGTH_LONG).show();
            return;
        }
        if (isMain) {
            TextView imeiField = ((MainActivity) activity).imeiInput;
            if (imeiField != null) imeiField.setError(null);
        }

        // At least one option of a choice group has to be selected
        ArrayList configItems = serviceConfig.items;
        // The check passes as soon as one item in a choice group holds the TextCipher value. It
        // fails only when at least one group item was seen and none of them was selected before
        // the loop ended. A config with no group items always passes.
        if (configItems != null) {
            boolean missing = false;
            boolean selected = false;
            for (FieldSpec option : (ArrayList<FieldSpec>) configItems) {
                if (option.choiceGroup.isEmpty()) continue;
                if (TextCipher.impl.decrypt(new byte[]{}, new byte[]{}).equals(itemValues.get(option.name))) {
                    selected = true;
                    break;
                }
                missing = true;
            }
            if (!selected && missing) {
                Toast.makeText(activity, getStringSafe(R.string.dyn_error_select_one_option), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The activity is fetched again here; if it is gone, nothing is charged or started.
        Activity a = getActivity();
        if (a == null) return;
        if (!serviceConfig.active) {
            Toast.makeText(a, getStringSafe(R.string.dyn_error_price_unknown), Toast.LENGTH_LONG).show();
            return;
        }
        // For example, a unit cost of 23 and four valid IMEIs give a total of 92. A total of zero
        // or less skips the dialog and starts the check at once.
        int numLines = DigitScanner.parse(inputValue, imeiFormat, sourceLabel).valid.size();
        int totalCost = computeCost() * numLines;
        if (totalCost <= 0) {
            startCheck(inputValue, itemValues);
            return;
        }
        // A positive limit selects the gold balance, the gold icon and the gold currency label.
        // Otherwise the stored count, the silver icon and the silver label are used.
        boolean hasGold = serviceConfig.limit > 0;
        int balance = hasGold ? PrefsStore.getStoredInt(a) : PrefsStore.getStoredCount(a);
        int coinIcon = hasGold ? R.drawable.ic_el_coin_gold : R.drawable.ic_el_coin_silver;
        if (cardDialog != null) cardDialog.dismiss();
        // For example, a balance fetched 4000 ms ago counts as fresh, so the status row stays
        // empty, the dialog is not locked and no fetch runs. A value of 0 or an age of 10000 ms or
        // more triggers a new fetch.
        boolean didJustRefresh = lastChargeTime != 0 && (SystemClock.uptimeMillis() - lastChargeTime) < 10000;
        CardDialog dialog = CardDialog.createCard(coinIcon, 0, a, getStringSafe(R.string.confirm_charge_title));
        dialog.addRow(getStringSafe(R.string.confirm_row_count), formatNumber(numLines), false, 0);
        dialog.addRow(getStringSafe(R.string.confirm_row_unit),
                formatNumber(computeCost()) + " " + getStringSafe(hasGold ? R.string.currency_gold : R.string.currency_silver), false, 0);
        dialog.addRow(getStringSafe(R.string.confirm_row_total), formatNumber(totalCost), true, coinIcon);
        dialog.addRow(getStringSafe(R.string.confirm_row_balance), formatNumber(balance), false, 0);
        dialog.addRow(getStringSafe(R.string.confirm_row_after), formatRemaining(balance, totalCost), false, 0);
        dialog.addStatus(didJustRefresh ? "" : getStringSafe(R.string.confirm_fetching_balance));
        dialog.addDescription(getStringSafe(R.string.confirm_charge_note));
        dialog.addError(getStringSafe(R.string.confirm_charge_insufficient));
        // setBusy receives true when the balance is below the total, and the dialog is locked
        // while a fresh balance is awaited. updatePositiveState runs after both are set.
        dialog.setBusy(balance < totalCost);
        dialog.locked = !didJustRefresh;
        dialog.updatePositiveState();
        // ConfirmAction keeps the validated input and form values, so confirming uses exactly what
        // was checked here.
        dialog.setPositiveButton(getStringSafe(R.string.confirm_charge_ok), R.drawable.ic_el_check,
                new ConfirmAction(this, inputValue, itemValues, 2));
        dialog.show();
        cardDialog = dialog;
        if (didJustRefresh) return;
        // The dialog is shown and stored before the fetch starts, and BalanceCheckTask receives it
        // together with the fresh token, the currency choice and the total.
        final int fetchToken = ++chargeCounter;
        Context appContext = a.getApplicationContext();
        executor.execute(new BalanceCheckTask(
                this, appContext, fetchToken, dialog, hasGold, totalCost));
    }

    /**
     * The base price is the limit when positive, otherwise requestCode. For example, requestCode
     * 15 with a multiplier of 1.5 gives Math.round(22.5) = 23. A view-only batch always uses a
     * multiplier of 1.0, and a base of zero or less gives 0.
     */
    public final int computeCost() {
        int base = serviceConfig.limit > 0 ? serviceConfig.limit : serviceConfig.requestCode;
        double mul = viewOnlyBatch ? 1.0 : priceMultiplier;
        return base > 0 ? (int) Math.round(base * mul) : 0;
    }

    /**
     * Does nothing unless the activity is MainActivity, a main field exists, and the IMEI field
     * exists. Otherwise it attaches ChangeWatcher mode 1 to the activity's field and schedules one
     * refresh 300 ms later, removing any pending one first.
     */
    public final void attachMainFieldListener() {
        Activity a = getActivity();
        if (!(a instanceof MainActivity) || mainImei == null) {
            TextCipher.impl.decrypt(new byte[]{}, new byte[]{});
            return;
        }
        TextView imeiField = ((MainActivity) a).imeiInput;
        if (imeiField == null) {
            TextCipher.impl.decrypt(new byte[]{}, new byte[]{});
            return;
        }
        textWatcher = new ChangeWatcher(this, 1);
        imeiField.addTextChangedListener(textWatcher);
        mainHandler.removeCallbacks(refreshRunnable);
        mainHandler.postDelayed(refreshRunnable, 300);
    }

    /**
     * Appends a full-width 48 dp accent button to fieldsContainer, so the link and call buttons
     * appear below the form fields in the order they are added.
     */
    public final void addActionButton(Activity a, String label, View.OnClickListener listener) {
        Button btn = new Button(a);
        btn.setText(label);
        btn.setTextColor(ColorContrastHelper.contrastingTextColor(UiHelper.accentColor));
        btn.setAllCaps(false);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setBackgroundResource(R.drawable.elegant_btn_accent);
        btn.setStateListAnimator(null);
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dp(a, 48));
        cp.topMargin = UiHelper.dp(a, 6);
        btn.setLayoutParams(cp);
        btn.setOnClickListener(listener);
        fieldsContainer.addView(btn);
    }

    // ── Lifecycle utilities ────────────────────────────────────────────

    @Override
    public final void onDestroyView() {
        // The IMEI field and its cost text belong to MainActivity and outlive this view. So the
        // pending refresh is removed, the watcher is detached, and the cost text is cleared before
        // the view goes away. An open charge dialog is dismissed as well.
        mainHandler.removeCallbacks(refreshRunnable);
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (textWatcher != null && mainActivity.imeiInput != null) {
                mainActivity.imeiInput.removeTextChangedListener(textWatcher);
            }
            textWatcher = null;
            mainActivity.setImeiCostText(null);
        }
        if (cardDialog != null) {
            cardDialog.dismiss();
            cardDialog = null;
        }
        super.onDestroyView();
    }

    // ── Folder/file picker results ─────────────────────────────────────

    @Override
    @SuppressWarnings("deprecation")
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result for request 4103 starts an export with false and one for 4104 starts
        // it with true. Any other code or a cancelled result is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4103 && resultCode == Activity.RESULT_OK) {
            exportController.startExport(data, false);
        } else if (requestCode == 4104 && resultCode == Activity.RESULT_OK) {
            exportController.startExport(data, true);
        }
    }
}
