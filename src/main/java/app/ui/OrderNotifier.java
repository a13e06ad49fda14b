/*
 * Turns a changed order into a system notification. notifyOrderStatus gets a status through
 * statusOf, picks a title for it and fills the body template with the order's id and price.
 * showNotification then makes sure the channel exists, builds a high-priority notification whose
 * tap reopens MainActivity, and posts it under an id taken from the order id. Any exception while
 * building the text drops the notification without a message.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

public final class OrderNotifier {
    /**
     * The same channel id is used both to register the channel and to build every notification, so
     * the two always match.
     */
    public static final String CHANNEL_ID = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
    public static final OrderNotifier INSTANCE = new OrderNotifier();
    /**
     * Alias of INSTANCE; both names refer to the same object.
     */
    public static final OrderNotifier DEFAULT = INSTANCE;

    public final void notifyOrderStatus(Context context, OrderInfo order) {
        try {
            OrderStatus orderStatus = statusOf(order);
            // An empty displayId falls back to rawId and an empty price to fallbackPrice; the
            // fallback value itself is not checked for emptiness.
            String displayId = order.displayId.isEmpty() ? order.rawId : order.displayId;
            String price = order.price.isEmpty() ? order.fallbackPrice : order.price;
            String safeId = TextTruncator.truncate(100, displayId);
            String safePrice = TextTruncator.truncate(200, price);
            String title;
            if (orderStatus == OrderStatus.REFUNDED) {
                title = context.getString(R.string.orders_notification_title_refunded);
            } else if (orderStatus == OrderStatus.COMPLETED) {
                title = context.getString(R.string.orders_notification_title_completed);
            } else {
                title = context.getString(R.string.orders_notification_title_failed);
            }
            // The template receives the id as its first argument and the price as its second.
            String body = context.getString(R.string.orders_notification_body_template, safeId, safePrice);
            showNotification(context, order, title, body);
        } catch (Exception e) {
        }
    }

    /** What a changed order announces: refunded (every device refunded), completed, or failed. */
    public static OrderStatus statusOf(OrderInfo order) {
        String status = order.status;
        OrderStatus orderStatus;
        // Refunded takes precedence over any status string. It needs requiredCount above 0, so an
        // order with no required count is never refunded even though 0 >= 0. For example, required
        // 2, shipped 2 and refunded 2 gives REFUNDED, while refunded 1 falls through.
        if (order.requiredCount > 0 && order.shippedCount >= order.requiredCount && order.refundCount >= order.requiredCount) {
            orderStatus = OrderStatus.REFUNDED;
        } else if (Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}).equals(status)
                || Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}).equals(status)) {
            orderStatus = OrderStatus.COMPLETED;
        } else {
            orderStatus = OrderStatus.FAILED;
        }
        return orderStatus;
    }

    public static void showNotification(Context context, OrderInfo order, String title, String body) {
        String channelId = CHANNEL_ID;
        // Channel setup has its own try, so a failure there still lets the notification be built
        // and posted. The platform accepts re-creating an existing channel and keeps the user's
        // settings for it.
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
            if (manager != null) {
                NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.orders_notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(context.getString(R.string.orders_notification_channel_desc));
                manager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
        }
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), true);
        // Taking the request code from the order id keeps each order's tap intent separate.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one, and newer Android versions
        // require FLAG_IMMUTABLE or FLAG_MUTABLE on a PendingIntent.
        PendingIntent pending = PendingIntent.getActivity(context, order.orderId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pending);
        builder.setPriority(Notification.PRIORITY_HIGH);
        // From Android 13 on, posting needs a runtime permission; without it the method returns
        // and nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (context.checkSelfPermission(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{})) != PackageManager.PERMISSION_GRANTED) return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
        if (manager == null) return;
        String orderId = order.orderId;
        // An empty order id is replaced by a string from Decryptor before it is hashed.
        if (orderId.isEmpty()) {
            orderId = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
        }
        // The notification id is the hash of the id string, so a later status for the same order
        // replaces the earlier notification instead of adding a second one.
        manager.notify(orderId.hashCode(), builder.build());
    }
}
