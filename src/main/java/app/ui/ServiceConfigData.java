package app.ui;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

// One service of the remote service list, as stored on the device.
public final class ServiceConfigData {
    public String title = "";
    public String serviceName = "";
    public String limit = "";
    public String url = "";
    public String summary = "";
    public String buttonText = "";
    public String enabled = "";
    public String visible = "";
    public String action = "";
    public String urlAction = "";
    public String active = "";
    public String stamp = "";
    public Integer maxCount;
    public Integer minCount;
    public int count;
    public boolean extra;
    public boolean template;
    public BooleanHolder actionConfig;
    public SummaryInfo summaryInfo;
    public ArrayList<FieldSpec> tags = new ArrayList<>();
    public ArrayList<NamedTarget> items = new ArrayList<>();
    public ArrayList<String> category = new ArrayList<>();

    public static ServiceConfigData fromJson(JSONObject o) {
        ServiceConfigData d = new ServiceConfigData();
        d.title = o.optString("id", "");
        d.serviceName = o.optString("name", d.title);
        d.limit = o.optString("button", "");
        d.url = o.optString("group", "");
        d.summary = o.optString("icon", "");
        d.buttonText = o.optString("subtitle", "");
        d.enabled = o.optString("share_text", "");
        d.visible = o.optString("mode", "");
        d.action = o.optString("phone", "");
        d.urlAction = o.optString("link", "");
        d.active = o.optString("prefix", "");
        d.stamp = o.optString("copy_label", "");
        d.maxCount = o.has("silver") ? Integer.valueOf(o.optInt("silver", 0)) : null;
        d.minCount = o.has("gold") ? Integer.valueOf(o.optInt("gold", 0)) : null;
        d.count = o.optInt("order", 0);
        d.extra = o.optBoolean("active", d.maxCount != null || d.minCount != null);
        d.template = o.optBoolean("batch", false);
        if (o.has("log")) d.actionConfig = new BooleanHolder(o.optBoolean("log", false));
        JSONObject s = o.optJSONObject("summary");
        if (s != null) d.summaryInfo = parseSummary(s);
        JSONArray fields = o.optJSONArray("fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject f = fields.optJSONObject(i);
            if (f != null) d.tags.add(parseField(f));
        }
        JSONArray links = o.optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++) {
            JSONObject l = links.optJSONObject(i);
            if (l != null) d.items.add(NamedTarget.fromJson(l));
        }
        JSONArray features = o.optJSONArray("features");
        for (int i = 0; features != null && i < features.length(); i++) d.category.add(features.optString(i, ""));
        return d;
    }

    public static FieldSpec parseField(JSONObject f) {
        FieldSpec spec = new FieldSpec();
        spec.name = f.optString("name", "");
        spec.label = f.optString("label", "");
        spec.type = f.optString("type", "");
        spec.hint = f.optString("hint", "");
        spec.format = f.optString("format", "");
        spec.pattern = f.optString("pattern", "");
        spec.defaultValue = f.optString("default", "");
        spec.choiceGroup = f.optString("group", "");
        if (f.has("score")) spec.score = f.optDouble("score", 0);
        JSONArray options = f.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) spec.options.add(options.optString(i, ""));
        JSONArray depends = f.optJSONArray("depends");
        for (int i = 0; depends != null && i < depends.length(); i++) {
            JSONObject p = depends.optJSONObject(i);
            if (p != null) spec.dependsOn.add(new NamePair(p.optString("field", ""), p.optString("value", "")));
        }
        return spec;
    }

    public static SummaryInfo parseSummary(JSONObject s) {
        ArrayList<String> lines = new ArrayList<>();
        JSONArray arr = s.optJSONArray("items");
        for (int i = 0; arr != null && i < arr.length(); i++) lines.add(arr.optString(i, ""));
        return new SummaryInfo(lines, s.optBoolean("collapsible", false), s.optString("title", null),
                s.optString("subtitle", null), s.optBoolean("highlighted", false), s.optString("more", ""), s.optString("less", ""));
    }
}
