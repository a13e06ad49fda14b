/*
 * Polls the server for each cached order that is not yet terminal, merges the answers into the
 * cached list and posts one notification per new final state. syncOrdersGuarded wraps checkOrders
 * so that only one sync runs at a time, using the running flag. checkOrders fetches each status,
 * records what it notified in the order_reminders prefs, then reloads the cache, merges in the
 * refreshed orders and saves. While any order is still non-terminal, schedule arms a one-shot
 * alarm INTERVAL_MS ahead; otherwise the reminders are cancelled.
 */
package app.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Background order tracking: refreshes the unfinished cached orders from the server, posts a notification for each
 * order that reached a new final state, and keeps the reminder alarm (request 5001, UiHelper.listLoader) armed while
 * any order is unfinished.
 */
public final class OrderSync {
    public static final int REQUEST_CODE = 5001;
    public static final long INTERVAL_MS = 15 * 60 * 1000L;
    public static final String ORDER_ENDPOINT = "orders/status";
    public static final AtomicBoolean running = new AtomicBoolean(false);

    /** After a batch check: one sync at a time, errors only leave the alarm armed. */
    public static void syncOrdersGuarded(Context context, OrderNotifier notifier) {
        // compareAndSet makes a second caller return at once instead of waiting while a sync is
        // running.
        if (!running.compareAndSet(false, true)) return;
        try {
            checkOrders(context, notifier);
        } catch (Exception e) {
            // After a licence error the alarm is not re-armed; after other errors it is re-armed
            // while unfinished orders remain.
            if (!(e instanceof LicenseException) && hasPending(SectionStore.load(context))) schedule(context);
        } finally {
            running.set(false);
        }
    }

    public static void checkOrders(Context context, OrderNotifier notifier) throws Exception {
        List<OrderInfo> orders = SectionStore.load(context);
        SharedPreferences notified = context.getSharedPreferences(PrefsKeys.PREFS_NAME, Context.MODE_PRIVATE);
        Exception failure = null;
        List<OrderInfo> refreshed = new ArrayList<>();
        for (OrderInfo order : orders) {
            // Orders that are terminal or have no id are not fetched.
            if (order.isTerminal() || order.orderId.isEmpty()) continue;
            try {
                update(order, fetchStatus(context, order.orderId));
            } catch (LicenseException e) {
                throw e;
            } catch (Exception e) {
                failure = e;
                continue;
            }
            refreshed.add(order);
            // The notified key is the status plus the refund count, for example "failed/2". A
            // notification fires only when this key differs from the stored one, so each final
            // state is announced once.
            String state = order.status + "/" + order.refundCount;
            if (order.isTerminal() && !state.equals(notified.getString(order.orderId, ""))) {
                notified.edit().putString(order.orderId, state).apply();
                notifier.notifyOrderStatus(context, order);
            }
        }
        // The cache is loaded again instead of saving the list read at the start, so entries added
        // in the meantime (for example by saveOrderTime) are kept; only refreshed orders are
        // merged in, matched by id.
        List<OrderInfo> current = SectionStore.load(context);
        for (OrderInfo saved : current) {
            for (OrderInfo order : refreshed) {
                if (order.orderId.equals(saved.orderId)) update(saved, order);
            }
        }
        SectionStore.save(context, current);
        if (hasPending(current)) schedule(context);
        else ColorContrastHelper.INSTANCE.cancelReminders(context);
        // The last non-licence failure surfaces only after the merged list is saved and the alarm
        // is handled.
        if (failure != null) throw failure;
    }

    /** The server's view of one order (the "order" object of the response, or the response itself). */
    public static OrderInfo fetchStatus(Context context, String orderId) throws Exception {
        String body = new JSONObject().put("orderId", orderId).toString();
        // The request body is {"orderId": id}.
        JSONObject data = new JSONObject(ApiClient.submitDevice(15000, context, ORDER_ENDPOINT, body));
        JSONObject order = data.optJSONObject("order");
        return SectionStore.fromJson(order != null ? order : data);
    }

    /**
     * Empty strings in the fresh copy never erase known values, and counts only grow; for example,
     * a stored refundCount of 2 stays 2 when the server reports 1.
     */
    public static void update(OrderInfo order, OrderInfo fresh) {
        if (!fresh.status.isEmpty()) order.status = fresh.status;
        if (!fresh.displayId.isEmpty()) order.displayId = fresh.displayId;
        if (!fresh.price.isEmpty()) order.price = fresh.price;
        if (!fresh.note.isEmpty()) order.note = fresh.note;
        if (!fresh.label.isEmpty()) order.label = fresh.label;
        order.requiredCount = Math.max(order.requiredCount, fresh.requiredCount);
        order.shippedCount = Math.max(order.shippedCount, fresh.shippedCount);
        order.refundCount = Math.max(order.refundCount, fresh.refundCount);
    }

    public static boolean hasPending(List<OrderInfo> orders) {
        for (OrderInfo o : orders) {
            if (!o.isTerminal()) return true;
        }
        return false;
    }

    /**
     * Does nothing when no receiver class is set in UiHelper.listLoader. The fixed request code
     * with FLAG_UPDATE_CURRENT yields the same PendingIntent, so each call replaces the pending
     * alarm rather than adding another.
     */
    public static void schedule(Context context) {
        Class<?> receiver = UiHelper.listLoader;
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (receiver == null || alarms == null) return;
        PendingIntent intent = PendingIntent.getBroadcast(context, REQUEST_CODE, new Intent(context, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL_MS, intent);
    }
}
