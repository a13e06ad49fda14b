package app.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The cached order rows (OrderInfo) the orders screen, the drawer badge and the order sync read. */
public final class SectionStore {
    public static final String PREFS_NAME = "orders_cache";
    public static final String KEY_ORDERS = "orders";

    public static List<OrderInfo> load(Context context) {
        ArrayList<OrderInfo> list = new ArrayList<>();
        if (context == null) return list;
        try {
            String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_ORDERS, "");
            JSONArray array = new JSONArray(json == null || json.isEmpty() ? "[]" : json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) list.add(fromJson(o));
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    public static void save(Context context, List<OrderInfo> orders) {
        JSONArray array = new JSONArray();
        try {
            for (OrderInfo o : orders) array.put(toJson(o));
        } catch (Exception ignored) {
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_ORDERS, array.toString()).apply();
    }

    public static OrderInfo fromJson(JSONObject o) {
        OrderInfo info = new OrderInfo();
        info.orderId = o.optString("orderId", "");
        info.rawId = o.optString("rawId", "");
        info.displayId = o.optString("displayId", "");
        info.status = o.optString("status", "");
        info.price = o.optString("price", "");
        info.fallbackPrice = o.optString("fallbackPrice", "");
        info.note = o.optString("note", "");
        info.type = o.optString("type", "");
        info.timestamp = o.optString("timestamp", "");
        info.label = o.optString("label", "");
        info.enabled = o.optBoolean("enabled", false);
        info.requiredCount = o.optInt("requiredCount", 0);
        info.shippedCount = o.optInt("shippedCount", 0);
        info.refundCount = o.optInt("refundCount", 0);
        return info;
    }

    public static JSONObject toJson(OrderInfo o) throws Exception {
        return new JSONObject().put("orderId", o.orderId).put("rawId", o.rawId).put("displayId", o.displayId)
                .put("status", o.status).put("price", o.price).put("fallbackPrice", o.fallbackPrice).put("note", o.note)
                .put("type", o.type).put("timestamp", o.timestamp).put("label", o.label).put("enabled", o.enabled)
                .put("requiredCount", o.requiredCount).put("shippedCount", o.shippedCount).put("refundCount", o.refundCount);
    }
}
