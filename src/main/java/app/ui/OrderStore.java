/*
 * Keeps per-service order bookkeeping in the private order_store SharedPreferences, under the
 * service key plus the suffixes "|rid", "|hash" and "|time". getRequestId returns the saved
 * request id only while the payload's hash matches the one saved with it, so a changed payload
 * gets an empty id and needs a new one. saveOrderTime also adds a pending entry to the
 * SectionStore order list and schedules OrderSync.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Submitted orders per service key: the active order id (under the key itself), the idempotency request id with
 * the hash of the payload it was made for, and the submit time. A submitted order also enters the order cache.
 */
public final class OrderStore {
    public static final String PREFS_NAME = "order_store";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void clearOrder(Context context, String key) {
        prefs(context).edit().remove(key).remove(key + "|time").apply();
    }

    public static String getRequestId(Context context, String key, String payload) {
        SharedPreferences p = prefs(context);
        // A null payload is stored and compared as hash 0.
        String hash = String.valueOf(payload == null ? 0 : payload.hashCode());
        // Returns "" when nothing is saved or the payload's hash differs.
        return hash.equals(p.getString(key + "|hash", null)) ? p.getString(key + "|rid", "") : "";
    }

    public static void saveRequestId(Context context, String key, String requestId, String payload) {
        prefs(context).edit().putString(key + "|rid", requestId)
                .putString(key + "|hash", String.valueOf(payload == null ? 0 : payload.hashCode())).apply();
    }

    public static void clearRequestId(Context context, String key) {
        prefs(context).edit().remove(key + "|rid").remove(key + "|hash").apply();
    }

    /**
     * The time is always saved. An order whose id is already in the list is not added again, and
     * no sync is scheduled for it. A new order goes to the front as pending, with its timestamp
     * formatted in Locale.US.
     */
    public static void saveOrderTime(Context context, String key, String orderId, long time) {
        prefs(context).edit().putLong(key + "|time", time).apply();
        List<OrderInfo> orders = SectionStore.load(context);
        for (OrderInfo o : orders) {
            if (orderId.equals(o.orderId)) return;
        }
        OrderInfo order = new OrderInfo();
        order.orderId = orderId;
        order.rawId = orderId;
        order.type = key;
        order.status = "pending";
        order.timestamp = new SimpleDateFormat(DateFormats.PATTERN, Locale.US).format(new Date(time));
        orders.add(0, order);
        SectionStore.save(context, orders);
        OrderSync.schedule(context);
    }
}
