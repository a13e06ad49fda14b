package app.ui;

import org.json.JSONObject;

// A named link of a service (title, subtitle and how it opens).
public final class NamedTarget {
    public final String title;
    public final String subtitle;
    public final String mode;

    public NamedTarget(String title, String subtitle, String mode) {
        this.title = title == null ? "" : title;
        this.subtitle = subtitle == null ? "" : subtitle;
        this.mode = mode == null ? "" : mode;
    }

    public static NamedTarget fromJson(JSONObject o) {
        return new NamedTarget(o.optString("title", ""), o.optString("subtitle", ""), o.optString("mode", ""));
    }
}
