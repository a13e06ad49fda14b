/*
 * Shows the stored services as tappable cards, with a search field and, when services fall into
 * both price tiers, a silver/gold tab bar, and opens a tapped service in an ImeiCheckFragment.
 * buildContent loads the configs through UiHelper, keeps the usable ones, sorts them into items,
 * decides whether tabs are needed, builds the views and renders the first subset. Later filtering
 * goes through applyTierFilter, which reads the shared fields items, query, tiered and
 * selectedTier, then passes the result through filterByQuery to renderItems. listContainer,
 * silverTab and goldTab stay null until buildContent creates them, and renderItems and
 * updateTierTabs do nothing while they are null. openDetail and openRecord copy a service's fields
 * into a Bundle under the ServiceConfig key constants; openDetail also turns its nested lists into
 * JSON strings.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServiceListPanel {
    /**
     * Joined with a service title to form the fragment tag, so every service screen's tag is built
     * from that service's title.
     */
    public static final String FRAGMENT_TAG_PREFIX;

    /**
     * Compared with selectedTier to decide which tab is styled as selected and which tier's list
     * buildContent shows first.
     */
    public static final String TIER_GOLD;
    public static final String TIER_SILVER;
    public final MainActivity activity;
    /**
     * Full sorted list stored by buildContent; applyTierFilter always filters from this list, not
     * from what is currently on screen. It is empty until buildContent finds at least one usable
     * config.
     */
    public List<ServiceConfigData> items;
    public TextView silverTab;
    public TextView goldTab;
    public final ColorContrastHelper theme;
    /**
     * True only when buildContent found at least one service in each tier. While false, no tab bar
     * exists and applyTierFilter skips the tier step.
     */
    public boolean tiered;
    /**
     * When true, renderItems draws each card dimmed with a lock badge and a ClickActionHandler, in
     * place of the price badge and the open-service listener.
     */
    public boolean locked;
    /**
     * Current search text. Empty means no name filter; buildContent puts it back into the new
     * search field, so a rebuild keeps the search.
     */
    public String query;
    /**
     * The tier whose services are listed while tiered is true; buildContent and the tab handlers
     * read it, and it outlives rebuilds of the panel.
     */
    public String selectedTier;
    public LinearLayout listContainer;
    public final LinearLayout rootContainer;
    public EditText searchInput;

    public ServiceListPanel(MainActivity mainActivity, LinearLayout linearLayout) {
        byte[] bArr = new byte[0];
        // The starting tier comes from StringDecryptor.fog, like the class constants, and is
        // stored before any view exists.
        this.selectedTier = StringDecryptor.fog.decrypt(bArr, new byte[0]);
        this.items = new ArrayList();
        this.query = "";
        this.tiered = false;
        this.locked = false;
        this.theme = UiHelper.colorHelper;
        this.activity = mainActivity;
        this.rootContainer = linearLayout;
    }

    static {
        // The three constants are set once per class load from StringDecryptor.fog, before any
        // panel is built.
        byte[] bArr = new byte[0];
        StringFogImpl stringfog = StringDecryptor.fog;
        TIER_GOLD = stringfog.decrypt(bArr, new byte[0]);
        TIER_SILVER = stringfog.decrypt(new byte[0], new byte[0]);
        FRAGMENT_TAG_PREFIX = stringfog.decrypt(new byte[0], new byte[0]);
    }

    /**
     * Puts one service's full configuration into the fragment arguments. Scalar fields go in
     * directly, and the tags, items, category, action config and summary are turned into JSON
     * strings that each fit in one string entry. The fragment is then shown through
     * MainActivity.showFragment.
     */
    public static void openDetail(MainActivity mainActivity, ServiceConfigData config) {
        ImeiCheckFragment imeiCheckFragment = new ImeiCheckFragment();
        Bundle bundle = new Bundle();
        String str = config.title;
        bundle.putString(ServiceConfig.idKey, config.title);
        bundle.putString(ServiceConfig.nameKey, config.serviceName);
        // The url entry holds the label from config.limit after ButtonLabels.localizeLabel
        // resolves it with this activity.
        bundle.putString(ServiceConfig.urlKey, ButtonLabels.localizeLabel(mainActivity, config.limit));
        Integer maxCount = config.maxCount;
        // A null count is stored as 0, the same value renderItems treats as no price. For example
        // maxCount null and minCount 4 give maxCount 0 and minCount 4.
        bundle.putInt(ServiceConfig.maxCountKey, maxCount != null ? maxCount.intValue() : 0);
        Integer minCount = config.minCount;
        bundle.putInt(ServiceConfig.minCountKey, minCount != null ? minCount.intValue() : 0);
        ArrayList<FieldSpec> tags = config.tags;
        JSONArray tagsArray = new JSONArray();
        // Any exception inside the loop ends it, and the tags added so far remain. If the third
        // tag fails, the first two are still sent. A null tags list fails at once and leaves "[]".
        try {
            Iterator<FieldSpec> tagsIter = tags.iterator();
            while (tagsIter.hasNext()) {
                FieldSpec tag = tagsIter.next();
                JSONObject tagJson = new JSONObject();
                StringFogImpl stringfog = StringDecryptor.fog;
                // Each field goes under a key string from StringDecryptor.fog. With org.json a
                // null value passed to put leaves the key absent, so null tag fields simply do not
                // appear in the object.
                tagJson.put(stringfog.decrypt(new byte[0], new byte[0]), tag.name);
                tagJson.put(stringfog.decrypt(new byte[0], new byte[0]), tag.type);
                tagJson.put(stringfog.decrypt(new byte[0], new byte[0]), tag.label);
                tagJson.put(stringfog.decrypt(new byte[0], new byte[0]), tag.hint);
                tagJson.put(stringfog.decrypt(new byte[0], new byte[0]), tag.format);
                JSONArray itemsArray = new JSONArray();
                Iterator<String> itemsIter = tag.options.iterator();
                while (itemsIter.hasNext()) {
                    itemsArray.put(itemsIter.next());
                }
                tagJson.put(stringfog.decrypt(new byte[0], new byte[0]), itemsArray);
                tagJson.put(stringfog.decrypt(new byte[0], new byte[0]), tag.defaultValue);
                tagJson.put(stringfog.decrypt(new byte[0], new byte[0]), tag.pattern);
                tagJson.put(stringfog.decrypt(new byte[0], new byte[0]), tag.choiceGroup);
                // Only score is checked first, so an absent score never reaches put.
                if (tag.score != null) {
                    tagJson.put(stringfog.decrypt(new byte[0], new byte[0]), tag.score);
                }
                // Each dependsOn pair becomes a small object with its raw and display values,
                // collected in a nested array on the tag.
                JSONArray tagsInner = new JSONArray();
                Iterator<NamePair> nameIter = tag.dependsOn.iterator();
                while (nameIter.hasNext()) {
                    NamePair np = nameIter.next();
                    JSONObject npJson = new JSONObject();
                    npJson.put(stringfog.decrypt(new byte[0], new byte[0]), np.raw);
                    npJson.put(stringfog.decrypt(new byte[0], new byte[0]), np.display);
                    tagsInner.put(npJson);
                }
                tagJson.put(stringfog.decrypt(new byte[0], new byte[0]), tagsInner);
                tagsArray.put(tagJson);
            }
        } catch (Exception e) {
        }
        String tagsJson = tagsArray.toString();
        bundle.putString(ServiceConfig.tagsKey, tagsJson);
        // Same pattern as the tags: a failure keeps the targets already added, and a null list
        // leaves "[]".
        ArrayList<NamedTarget> namedItems = config.items;
        JSONArray namedArr = new JSONArray();
        try {
            Iterator<NamedTarget> namedIter = namedItems.iterator();
            while (namedIter.hasNext()) {
                NamedTarget nt = namedIter.next();
                JSONObject ntJson = new JSONObject();
                StringFogImpl stringfog = StringDecryptor.fog;
                ntJson.put(stringfog.decrypt(new byte[0], new byte[0]), nt.title);
                ntJson.put(stringfog.decrypt(new byte[0], new byte[0]), nt.subtitle);
                ntJson.put(stringfog.decrypt(new byte[0], new byte[0]), nt.mode);
                namedArr.put(ntJson);
            }
        } catch (Exception ignored) {
        }
        String namedJson = namedArr.toString();
        bundle.putString(ServiceConfig.itemsKey, namedJson);
        ArrayList<String> categoryStrings = config.category;
        JSONArray categoryArr = new JSONArray();
        // This loop has no try, so an exception here leaves openDetail before the fragment is
        // shown.
        Iterator<String> categoryIter = categoryStrings.iterator();
        while (categoryIter.hasNext()) {
            String catStr = categoryIter.next();
            categoryArr.put(catStr);
        }
        String categoryJson = categoryArr.toString();
        bundle.putString(ServiceConfig.categoryKey, categoryJson);
        // openRecord writes these same key and field pairs, so a change to one pairing must be
        // made in both methods.
        bundle.putString(ServiceConfig.extraKey, config.enabled);
        bundle.putString(ServiceConfig.templateKey, config.visible);
        bundle.putString(ServiceConfig.enabledKey, config.action);
        bundle.putString(ServiceConfig.visibleKey, config.urlAction);
        bundle.putString(ServiceConfig.actionKey, config.active);
        bundle.putString(ServiceConfig.urlActionKey, config.stamp);
        bundle.putBoolean(ServiceConfig.activeKey, config.extra);
        bundle.putBoolean(ServiceConfig.limitKey, config.template);
        // The action config becomes a one-field JSON object, or an empty string when it is null or
        // building it throws.
        BooleanHolder interceptorConfig = config.actionConfig;
        String interceptorJson = "";
        if (interceptorConfig != null) {
            try {
                JSONObject interceptorObj = new JSONObject();
                interceptorObj.put(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), interceptorConfig.value);
                interceptorJson = interceptorObj.toString();
            } catch (Exception ignored) {
            }
        }
        bundle.putString(ServiceConfig.actionConfigKey, interceptorJson);
        // The summary becomes a JSON object. Title and subtitle are added only when non-null, and
        // the entry is an empty string when summaryInfo is null or building it fails.
        SummaryInfo summaryInfo = config.summaryInfo;
        String summaryJson = "";
        if (summaryInfo != null) {
            try {
                String sub = summaryInfo.subtitle;
                String ttl = summaryInfo.title;
                JSONObject summaryObj = new JSONObject();
                JSONArray summaryItemsArr = new JSONArray();
                Iterator<String> summaryItemsIter = summaryInfo.items.iterator();
                while (summaryItemsIter.hasNext()) {
                    String si = summaryItemsIter.next();
                    summaryItemsArr.put(si);
                }
                StringFogImpl stringfog = StringDecryptor.fog;
                summaryObj.put(stringfog.decrypt(new byte[0], new byte[0]), summaryItemsArr);
                summaryObj.put(stringfog.decrypt(new byte[0], new byte[0]), summaryInfo.collapsible);
                if (ttl != null) {
                    summaryObj.put(stringfog.decrypt(new byte[0], new byte[0]), ttl);
                }
                if (sub != null) {
                    summaryObj.put(stringfog.decrypt(new byte[0], new byte[0]), sub);
                }
                summaryObj.put(stringfog.decrypt(new byte[0], new byte[0]), summaryInfo.highlighted);
                summaryObj.put(stringfog.decrypt(new byte[0], new byte[0]), summaryInfo.firstText);
                summaryObj.put(stringfog.decrypt(new byte[0], new byte[0]), summaryInfo.secondText);
                summaryJson = summaryObj.toString();
            } catch (Exception ignored) {
            }
        }
        bundle.putString(ServiceConfig.stampKey, summaryJson);
        // Only openDetail sets this flag; openRecord leaves it out of its arguments.
        bundle.putBoolean(ServiceConfig.visibleFlagKey, true);
        imeiCheckFragment.setArguments(bundle);
        // str was read from config.title at the start, so the tag is the prefix followed by that
        // title.
        mainActivity.showFragment(imeiCheckFragment, FRAGMENT_TAG_PREFIX + str);
    }

    /** Opens a history record's batch read-only in its service's check screen (the service as cached on the home screen). */
    public static void openRecord(MainActivity activity, JSONObject service, String batch, String keyword) {
        // Rebuilds the config from the cached JSON and sends only the scalar fields plus the batch
        // entries. The nested lists and the summary that openDetail serializes are left out here.
        ServiceConfigData config = ServiceConfigData.fromJson(service);
        android.os.Bundle args = new android.os.Bundle();
        args.putString(ServiceConfig.idKey, config.title);
        args.putString(ServiceConfig.nameKey, config.serviceName);
        args.putString(ServiceConfig.urlKey, ButtonLabels.localizeLabel(activity, config.limit));
        args.putInt(ServiceConfig.maxCountKey, config.maxCount != null ? config.maxCount : 0);
        args.putInt(ServiceConfig.minCountKey, config.minCount != null ? config.minCount : 0);
        args.putString(ServiceConfig.extraKey, config.enabled);
        args.putString(ServiceConfig.templateKey, config.visible);
        args.putString(ServiceConfig.enabledKey, config.action);
        args.putString(ServiceConfig.visibleKey, config.urlAction);
        args.putString(ServiceConfig.actionKey, config.active);
        args.putString(ServiceConfig.urlActionKey, config.stamp);
        args.putBoolean(ServiceConfig.activeKey, config.extra);
        args.putBoolean(ServiceConfig.limitKey, config.template);
        // The batch name and path go under their own keys, alongside the service fields copied
        // above.
        args.putString(ServiceConfig.batchNameKey, batch);
        args.putString(ServiceConfig.batchPathKey, keyword);
        ImeiCheckFragment fragment = new ImeiCheckFragment();
        fragment.setArguments(args);
        activity.showFragment(fragment, FRAGMENT_TAG_PREFIX + config.title);
    }

    // A service tile built from ServiceParams: the stored service with the same id opens its check screen.
    public static void openServiceDetail(MainActivity mainActivity, ServiceParams params, boolean fromScanner) {
        // Reloads the configs on each call and opens the first one whose title equals
        // params.title. When no title matches, the method returns without showing anything.
        for (ServiceConfigData config : UiHelper.loadServiceConfigs(mainActivity)) {
            if (config.title.equals(params.title)) {
                openDetail(mainActivity, config);
                return;
            }
        }
    }

    /**
     * Matching is a case-insensitive substring test on serviceName, lowercased with Locale.ROOT so
     * the device locale does not change it. For example "IP" matches "iPhone check". With an empty
     * query the same list instance is returned, and services with a null name never match.
     */
    public final List<ServiceConfigData> filterByQuery(List<ServiceConfigData> list) {
        if (query.isEmpty()) {
            return list;
        }
        ArrayList arrayList = new ArrayList();
        String lower = query.toLowerCase(Locale.ROOT);
        for (ServiceConfigData serviceConfigData : list) {
            if (serviceConfigData.serviceName != null && serviceConfigData.serviceName.toLowerCase(Locale.ROOT).contains(lower)) {
                arrayList.add(serviceConfigData);
            }
        }
        return arrayList;
    }

    public final void applyTierFilter() {
        List<ServiceConfigData> tierFiltered;
        // A non-empty query searches across both tiers. For example, with silver selected, typing
        // a gold service's name still lists it.
        if (!query.isEmpty() || !tiered) {
            tierFiltered = items;
        } else {
            tierFiltered = new ArrayList<>();
            for (ServiceConfigData serviceConfigData : items) {
                String tier = selectedTier;
                Integer minCount = serviceConfigData.minCount;
                // Items with a positive gold price belong to the gold tier.
                String itemTier = minCount != null && minCount.intValue() > 0 ? "gold" : "silver";
                // Gold items are those with a positive minCount, the same rule buildContent uses
                // to split the two lists.
                if (tier.equals(itemTier)) {
                    tierFiltered.add(serviceConfigData);
                }
            }
        }
        // Called even when the filtered list is empty, so the old cards are cleared and nothing is
        // shown.
        renderItems(filterByQuery(tierFiltered));
    }

    /**
     * Only the text and look of a tab are set here. buildContent adds the coin icon, padding,
     * layout and click listener, and styleTab draws the selected state.
     */
    public final TextView createTabView(String str) {
        TextView tabView = new TextView(activity);
        tabView.setText(str);
        tabView.setTextSize(13.0f);
        tabView.setTypeface(null, Typeface.BOLD);
        tabView.setGravity(Gravity.CENTER);
        tabView.setClickable(true);
        tabView.setFocusable(true);
        return tabView;
    }

    /**
     * Does nothing until buildContent has created listContainer, and after an empty-state build
     * leaves it null. Otherwise it rebuilds every card from scratch on each call.
     */
    public final void renderItems(List<ServiceConfigData> list) {
        if (listContainer == null) {
            return;
        }
        listContainer.removeAllViews();
        // Group the items by their url, keeping the original order.
        LinkedHashMap<Object, List<ServiceConfigData>> linkedHashMap = new LinkedHashMap<>();
        for (ServiceConfigData data : list) {
            // A LinkedHashMap keeps each url group where its first item appeared, and a null url
            // forms a group of its own. For example urls A, B, A render as A, A, B.
            List<ServiceConfigData> group = linkedHashMap.get(data.url);
            if (group == null) {
                group = new ArrayList<>();
                linkedHashMap.put(data.url, group);
            }
            group.add(data);
        }
        for (Map.Entry<Object, List<ServiceConfigData>> grouped : linkedHashMap.entrySet()) {
            for (ServiceConfigData item : grouped.getValue()) {
                LinearLayout card = new LinearLayout(activity);
                card.setOrientation(LinearLayout.HORIZONTAL);
                card.setGravity(Gravity.CENTER_VERTICAL);
                card.setBackgroundResource(R.drawable.elegant_card);
                // Cards have a fixed height of 68dp with a 12dp gap below each one, all in
                // density-independent units.
                LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiHelper.dp(activity, 68));
                cardLp.bottomMargin = UiHelper.dp(activity, 12);
                card.setLayoutParams(cardLp);
                int cardPad = UiHelper.dp(activity, 16);
                card.setPadding(cardPad, 0, cardPad, 0);
                card.setElevation(UiHelper.dp(activity, 1));
                card.setClickable(true);
                card.setFocusable(true);
                LinearLayout iconChip = new LinearLayout(activity);
                iconChip.setGravity(Gravity.CENTER);
                iconChip.setBackgroundResource(R.drawable.elegant_icon_box);
                int chipSize = UiHelper.dp(activity, 34);
                LinearLayout.LayoutParams chipLp = new LinearLayout.LayoutParams(chipSize, chipSize);
                chipLp.rightMargin = UiHelper.dp(activity, 12);
                iconChip.setLayoutParams(chipLp);
                // Zero means no icon was picked; the summary text itself is then shown in the
                // chip.
                int iconRes = 0;
                String summary = item.summary;
                // Choose an icon from the start of the summary text.
                if (summary != null) {
                    String summaryTrimmed = summary.trim();
                    if (summaryTrimmed.startsWith("")) {
                        iconRes = R.drawable.ic_el_settings;
                    } else if (summaryTrimmed.startsWith("") || summaryTrimmed.startsWith("")) {
                        iconRes = R.drawable.ic_el_device;
                    } else if (summaryTrimmed.startsWith("") || summaryTrimmed.startsWith("")) {
                        iconRes = R.drawable.ic_el_search;
                    } else if (summaryTrimmed.startsWith("") || summaryTrimmed.startsWith("") || summaryTrimmed.startsWith("")) {
                        iconRes = R.drawable.ic_el_shield;
                    } else if (summaryTrimmed.startsWith("") || summaryTrimmed.startsWith("") || summaryTrimmed.startsWith("")) {
                        iconRes = R.drawable.ic_el_lock;
                    } else if (summaryTrimmed.startsWith("") || summaryTrimmed.startsWith("") || summaryTrimmed.startsWith("")) {
                        iconRes = R.drawable.ic_el_info;
                    } else if (summaryTrimmed.startsWith("") || summaryTrimmed.startsWith("")) {
                        iconRes = R.drawable.ic_el_language;
                    } else if (summaryTrimmed.startsWith("") || summaryTrimmed.startsWith("") || summaryTrimmed.startsWith("")) {
                        iconRes = R.drawable.ic_el_clock;
                    } else if (summaryTrimmed.startsWith("") || summaryTrimmed.startsWith("")) {
                        iconRes = R.drawable.ic_el_support;
                    } else if (summaryTrimmed.startsWith("")) {
                        iconRes = R.drawable.ic_el_calendar;
                    } else if (summaryTrimmed.startsWith("")) {
                        iconRes = R.drawable.ic_el_device;
                    }
                }
                // A matched icon is drawn with UiHelper.iconTint at size 17; otherwise a plain
                // TextView holds the summary.
                View iconView = iconRes != 0 ? UiHelper.createIcon(activity, iconRes, UiHelper.iconTint, 17) : new TextView(activity);
                if (iconRes == 0) {
                    ((TextView) iconView).setText(item.summary);
                    ((TextView) iconView).setTextSize(16.0f);
                }
                iconChip.addView(iconView);
                card.addView(iconChip);
                LinearLayout textCol = new LinearLayout(activity);
                textCol.setOrientation(LinearLayout.VERTICAL);
                textCol.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                TextView title = new TextView(activity);
                title.setText(item.serviceName);
                title.setTextColor(UiHelper.textPrimary);
                title.setTextSize(15.0f);
                title.setTypeface(null, Typeface.BOLD);
                textCol.addView(title);
                // buttonText must be non-null here; the second line appears only when the text is
                // non-empty.
                if (!item.buttonText.isEmpty()) {
                    TextView urlText = new TextView(activity);
                    urlText.setText(item.buttonText);
                    urlText.setTextColor(UiHelper.textSecondary);
                    urlText.setTextSize(12.0f);
                    LinearLayout.LayoutParams urlLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    urlLp.topMargin = UiHelper.dp(activity, 2);
                    urlText.setLayoutParams(urlLp);
                    textCol.addView(urlText);
                }
                card.addView(textCol);
                // Locked cards show the lock badge at 45% opacity, and their click goes to
                // ClickActionHandler instead of opening the service.
                if (locked) {
                    int lockAccent = UiHelper.lockTint;
                    View lockBadge = UiHelper.createIcon(activity, R.drawable.ic_el_lock, lockAccent, 16);
                    int badgePad = UiHelper.dp(activity, 7);
                    lockBadge.setPadding(badgePad, badgePad, badgePad, badgePad);
                    lockBadge.setBackground(UiHelper.roundedBackground(activity, UiHelper.withAlpha(lockAccent, 0.14f), 999));
                    card.addView(lockBadge);
                    card.setAlpha(0.45f);
                    card.setOnClickListener(new ClickActionHandler(this, 0));
                } else {
                    Integer minCount = item.minCount;
                    // The badge uses minCount when it is positive, otherwise a positive maxCount,
                    // otherwise the free label. For example min 3 and max 5 show "3" with the gold
                    // coin, min null and max 5 show "5" with the silver coin, and both null or
                    // zero show free.
                    boolean hasMin = minCount != null && minCount.intValue() > 0;
                    Integer maxCount = item.maxCount;
                    boolean hasCoins = hasMin || (maxCount != null && maxCount.intValue() > 0);
                    TextView badge = new TextView(activity);
                    badge.setTextSize(12.5f);
                    badge.setGravity(Gravity.CENTER_VERTICAL);
                    badge.setPadding(UiHelper.dp(activity, 10), UiHelper.dp(activity, 5), UiHelper.dp(activity, 10), UiHelper.dp(activity, 5));
                    badge.setTypeface(Typeface.DEFAULT_BOLD);
                    if (!hasCoins) {
                        badge.setText(activity.getString(R.string.svc_price_free));
                        int freeAccent = UiHelper.freeColor;
                        badge.setBackground(UiHelper.roundedBackground(activity, UiHelper.withAlpha(freeAccent, 0.14f), 999));
                        badge.setTextColor(freeAccent);
                    } else {
                        Integer coinCount = hasMin ? item.minCount : item.maxCount;
                        badge.setText(String.valueOf(coinCount));
                        UiHelper.setCoinIcon(badge, hasMin ? R.drawable.ic_el_coin_gold : R.drawable.ic_el_coin_silver, 0, 14, 6);
                        badge.setTextColor(hasMin ? UiHelper.GOLD : -3681573);
                        badge.setBackgroundResource(hasMin ? R.drawable.elegant_badge_gold : R.drawable.elegant_badge_silver);
                    }
                    card.addView(badge);
                    // Unlocked cards get a TwoTargetClickListener that holds this panel and the
                    // item for that card.
                    card.setOnClickListener(new TwoTargetClickListener(this, item, 2));
                }
                listContainer.addView(card);
            }
        }
    }

    /**
     * Silver is styled as selected whenever selectedTier is not TIER_GOLD. Returns early while the
     * tabs do not exist, that is, when the panel is not tiered.
     */
    public final void updateTierTabs() {
        if (silverTab == null || goldTab == null) {
            return;
        }
        // Only the gold tab gets the highlighted text color when selected; the silver tab uses the
        // primary color.
        boolean isGold = TIER_GOLD.equals(selectedTier);
        styleTab(silverTab, !isGold, false);
        styleTab(goldTab, isGold, true);
    }

    public final void hideKeyboard() {
        if (searchInput == null) {
            return;
        }
        // The system service name comes from StringDecryptor.fog. When the service cannot be
        // found, the keyboard is simply left as it is.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(StringDecryptor.fog.decrypt(new byte[0], new byte[0]));
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    /**
     * A 999dp corner radius makes the background a fully rounded pill at any tab height. The
     * selected look adds a fill and a 1dp stroke. Highlighting changes the text color only when
     * the tab is selected, and alpha is reset to 1 on every call.
     */
    public final void styleTab(TextView tabView, boolean selected, boolean highlighted) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(UiHelper.dp(activity, 999));
        int textColor;
        if (selected) {
            bg.setColor(UiHelper.selectedFill);
            bg.setStroke(UiHelper.dp(activity, 1), UiHelper.selectedStroke);
            textColor = highlighted ? UiHelper.highlightColor : UiHelper.textPrimary;
        } else {
            bg.setColor(Color.TRANSPARENT);
            textColor = UiHelper.textSecondary;
        }
        tabView.setTextColor(textColor);
        tabView.setBackground(bg);
        tabView.setAlpha(1.0f);
    }

    /**
     * Rebuilds the whole panel and may be called again. query and selectedTier survive a rebuild,
     * while the views and tab references are recreated.
     */
    public final void buildContent() {
        ArrayList<ServiceConfigData> configs = new ArrayList<>();
        Iterator<ServiceConfigData> configIter = UiHelper.loadServiceConfigs(activity).iterator();
        while (configIter.hasNext()) {
            ServiceConfigData cfg = configIter.next();
            // A config with an empty title is dropped; title must be non-null for this check.
            if (cfg != null && !cfg.title.isEmpty()) {
                configs.add(cfg);
            }
        }
        // Configs are loaded before this check, and no view is touched if the activity is already
        // finishing.
        if (activity.isFinishing()) return;
        rootContainer.removeAllViews();
        // References are cleared before the empty-state return, so later renderItems and
        // updateTierTabs calls do not touch views that have been removed.
        listContainer = null;
        silverTab = null;
        goldTab = null;
        // With no services only the message is shown. listContainer stays null, so search or tab
        // events cannot draw cards.
        if (configs.isEmpty()) {
            String emptyText = activity.getString(R.string.dyn_empty_state_no_additional_services);
            TextView emptyLabel = new TextView(activity);
            emptyLabel.setText(emptyText);
            emptyLabel.setTextColor(UiHelper.textSecondary);
            emptyLabel.setGravity(Gravity.CENTER);
            emptyLabel.setPadding(0, UiHelper.dp(activity, 20), 0, 0);
            rootContainer.addView(emptyLabel);
            return;
        }
        // Sorting happens before items is stored, so every later filter keeps this order.
        Collections.sort(configs, new KeyedComparator(1));
        items = configs;
        ArrayList<ServiceConfigData> silverItems = new ArrayList<>();
        ArrayList<ServiceConfigData> goldItems = new ArrayList<>();
        for (ServiceConfigData item : configs) {
            Integer tierMin = item.minCount;
            String itemTier = tierMin != null && tierMin.intValue() > 0 ? "gold" : "silver";
            if (TIER_GOLD.equals(itemTier)) {
                goldItems.add(item);
            } else {
                silverItems.add(item);
            }
        }
        // Tabs appear only when both tiers have services. For example, if every service is free
        // all land in silver, tiered is false and the full list is shown without tabs.
        tiered = !silverItems.isEmpty() && !goldItems.isEmpty();
        LinearLayout searchBar = new LinearLayout(activity);
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        searchBar.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams searchBarLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        searchBarLp.bottomMargin = UiHelper.dp(activity, 14);
        searchBar.setLayoutParams(searchBarLp);
        searchInput = new EditText(activity);
        searchInput.setHint(activity.getString(R.string.search_service_hint));
        searchInput.setHintTextColor(UiHelper.textSecondary);
        searchInput.setTextColor(UiHelper.textPrimary);
        searchInput.setBackgroundResource(R.drawable.elegant_input);
        int searchPad = UiHelper.dp(activity, 14);
        searchInput.setPadding(searchPad, 0, searchPad, 0);
        searchInput.setTextSize(13.0f);
        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Restoring the text here lets a rebuild show the same search the user had typed.
        if (!query.isEmpty()) {
            searchInput.setText(query);
        }
        LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(0, UiHelper.dp(activity, 44), 1.0f);
        inputLp.rightMargin = UiHelper.dp(activity, 8);
        searchInput.setLayoutParams(inputLp);
        // Typing and the keyboard search action go to handlers that hold this panel.
        searchInput.addTextChangedListener(new ChangeWatcher(this, 2));
        searchInput.setOnEditorActionListener(new EditorActionHandler(this, 0));
        searchBar.addView(searchInput);
        Button searchBtn = new Button(activity);
        byte[] bArr = new byte[0];
        searchBtn.setText(StringDecryptor.fog.decrypt(bArr, new byte[0]));
        searchBtn.setTextSize(16.0f);
        searchBtn.setBackgroundResource(R.drawable.elegant_btn_accent);
        searchBtn.setStateListAnimator(null);
        searchBtn.setPadding(0, UiHelper.dp(activity, 13), 0, UiHelper.dp(activity, 13));
        UiHelper.setButtonIcon(searchBtn, R.drawable.ic_el_search, ColorContrastHelper.contrastingTextColor(UiHelper.iconTint));
        searchBtn.setLayoutParams(new LinearLayout.LayoutParams(UiHelper.dp(activity, 48), UiHelper.dp(activity, 48)));
        searchBtn.setContentDescription(activity.getString(R.string.a11y_search));
        // The search button uses ClickActionHandler with its own index, separate from the tab and
        // lock handlers.
        searchBtn.setOnClickListener(new ClickActionHandler(this, 3));
        searchBar.addView(searchBtn);
        rootContainer.addView(searchBar);
        if (tiered) {
            LinearLayout tierBar = new LinearLayout(activity);
            tierBar.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams tierBarLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tierBarLp.bottomMargin = UiHelper.dp(activity, 14);
            tierBar.setLayoutParams(tierBarLp);
            tierBar.setBackgroundResource(R.drawable.elegant_pill_track);
            tierBar.setPadding(UiHelper.dp(activity, 4), UiHelper.dp(activity, 4), UiHelper.dp(activity, 4), UiHelper.dp(activity, 4));
            silverTab = createTabView(activity.getString(R.string.dyn_tab_silver));
            goldTab = createTabView(activity.getString(R.string.dyn_tab_gold));
            silverTab.setText(UiHelper.toUpperLabel(silverTab.getText()));
            goldTab.setText(UiHelper.toUpperLabel(goldTab.getText()));
            UiHelper.setCoinIcon(silverTab, R.drawable.ic_el_coin_silver, 0, 14, 6);
            UiHelper.setCoinIcon(goldTab, R.drawable.ic_el_coin_gold, 0, 14, 6);
            silverTab.setPadding(UiHelper.dp(activity, 12), 0, UiHelper.dp(activity, 12), 0);
            goldTab.setPadding(UiHelper.dp(activity, 12), 0, UiHelper.dp(activity, 12), 0);
            int pillMargin = UiHelper.dp(activity, 4);
            LinearLayout.LayoutParams silverLp = new LinearLayout.LayoutParams(0, UiHelper.dp(activity, 38), 1.0f);
            silverLp.rightMargin = pillMargin;
            silverTab.setLayoutParams(silverLp);
            LinearLayout.LayoutParams goldLp = new LinearLayout.LayoutParams(0, UiHelper.dp(activity, 38), 1.0f);
            goldLp.leftMargin = pillMargin;
            goldTab.setLayoutParams(goldLp);
            // Each tab gets its own handler index, so the silver and gold tabs reach different
            // actions of ClickActionHandler.
            silverTab.setOnClickListener(new ClickActionHandler(this, 1));
            goldTab.setOnClickListener(new ClickActionHandler(this, 2));
            tierBar.addView(silverTab);
            tierBar.addView(goldTab);
            // Styles the tabs from the current selectedTier before the bar is added, so the right
            // tab looks selected from the start.
            updateTierTabs();
            rootContainer.addView(tierBar);
        }
        // The list container is added last, so the cards always sit below the search bar and the
        // tab bar.
        listContainer = new LinearLayout(activity);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        rootContainer.addView(listContainer);
        List<ServiceConfigData> initItems = configs;
        // When tiered, only the selected tier's list is passed to filterByQuery here, even if a
        // restored query is set. applyTierFilter instead skips the tier step when the query is
        // non-empty.
        if (tiered) {
            initItems = TIER_GOLD.equals(selectedTier) ? goldItems : silverItems;
        }
        renderItems(filterByQuery(initItems));
    }
}
