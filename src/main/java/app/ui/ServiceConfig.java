package app.ui;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

// The check screen's view of one service, read from the arguments ServiceListPanel.openDetail packs.
public final class ServiceConfig {
    public static final String idKey = "svc_id";
    public static final String nameKey = "svc_name";
    public static final String urlKey = "svc_button";
    public static final String maxCountKey = "svc_silver";
    public static final String minCountKey = "svc_gold";
    public static final String tagsKey = "svc_fields";
    public static final String itemsKey = "svc_links";
    public static final String categoryKey = "svc_features";
    public static final String extraKey = "svc_share_text";
    public static final String templateKey = "svc_mode";
    public static final String enabledKey = "svc_phone";
    public static final String visibleKey = "svc_link";
    public static final String actionKey = "svc_prefix";
    public static final String urlActionKey = "svc_copy_label";
    public static final String activeKey = "svc_priced";
    public static final String limitKey = "svc_batch";
    public static final String actionConfigKey = "svc_log";
    public static final String stampKey = "svc_summary";
    public static final String visibleFlagKey = "svc_from_list";
    public static final String batchNameKey = "svc_batch_name";
    public static final String batchPathKey = "svc_batch_path";

    public final String serviceId;
    public final String appId;
    public final String name;
    public final String actionLabel;
    public final String buttonText;
    public final int limit;
    public final int requestCode;
    public final ArrayList items;
    public final ArrayList itemList;
    public final ArrayList<NamedTarget> links = new ArrayList<>();
    public final ArrayList<String> features = new ArrayList<>();
    public final ArrayList<String> optionList;
    public final String enabled;
    public final String mode;
    public final String phone;
    public final String endpointPath;
    public final String prefix;
    public final boolean active;
    public final boolean template;
    public final boolean visible;
    public final BooleanHolder action;
    public final SummaryInfo summaryInfo;
    public final String batchName;
    public final String batchPath;

    public ServiceConfig(Bundle args, Context context) {
        serviceId = args.getString(idKey, "");
        appId = serviceId;
        name = args.getString(nameKey, "");
        actionLabel = args.getString(urlKey, "");
        buttonText = args.getString(urlActionKey, "");
        limit = args.getInt(minCountKey, 0);
        requestCode = args.getInt(maxCountKey, 0);
        enabled = args.getString(extraKey, "");
        mode = args.getString(templateKey, "");
        phone = args.getString(enabledKey, "");
        endpointPath = args.getString(visibleKey, "");
        prefix = args.getString(actionKey, "");
        active = args.getBoolean(activeKey, false);
        template = args.getBoolean(limitKey, false);
        batchName = args.getString(batchNameKey, "");
        batchPath = args.getString(batchPathKey, "");
        // A stored batch opened from outside the service list is shown read-only.
        visible = !batchName.isEmpty() && !args.getBoolean(visibleFlagKey, false);
        ServiceConfigData stored = null;
        if (context != null && !serviceId.isEmpty()) {
            for (ServiceConfigData d : UiHelper.loadServiceConfigs(context)) {
                if (serviceId.equals(d.title)) stored = d;
            }
        }
        ArrayList<FieldSpec> fields = new ArrayList<>();
        ArrayList<String> featureList = new ArrayList<>();
        BooleanHolder log = null;
        SummaryInfo summary = null;
        try {
            JSONArray arr = new JSONArray(args.getString(tagsKey, "[]"));
            for (int i = 0; i < arr.length(); i++) {
                FieldSpec spec = ServiceConfigData.parseField(arr.getJSONObject(i));
                if (!spec.name.isEmpty()) fields.add(spec);
            }
            JSONArray linkArr = new JSONArray(args.getString(itemsKey, "[]"));
            for (int i = 0; i < linkArr.length(); i++) {
                NamedTarget t = NamedTarget.fromJson(linkArr.getJSONObject(i));
                if (!t.title.isEmpty()) links.add(t);
            }
            JSONArray featureArr = new JSONArray(args.getString(categoryKey, "[]"));
            for (int i = 0; i < featureArr.length(); i++) featureList.add(featureArr.getString(i));
            String logJson = args.getString(actionConfigKey, "");
            if (!logJson.isEmpty()) log = new BooleanHolder(new JSONObject(logJson).optBoolean(StringDecryptor.fog.decrypt(new byte[0], new byte[0]), false));
            String summaryJson = args.getString(stampKey, "");
            if (!summaryJson.isEmpty()) summary = ServiceConfigData.parseSummary(new JSONObject(summaryJson));
        } catch (Exception ignored) {
        }
        if (stored != null) {
            if (fields.isEmpty()) fields.addAll(stored.tags);
            if (links.isEmpty()) links.addAll(stored.items);
            if (featureList.isEmpty()) featureList.addAll(stored.category);
            if (log == null) log = stored.actionConfig;
            if (summary == null || summary.items.isEmpty()) summary = stored.summaryInfo != null ? stored.summaryInfo : summary;
        }
        items = fields;
        itemList = fields;
        features.addAll(featureList);
        optionList = features;
        action = log;
        summaryInfo = summary;
    }

    // True when the screen opens on a stored batch.
    public boolean hasSummary() {
        return !batchName.isEmpty();
    }
}
