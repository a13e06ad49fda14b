/*
 * Robolectric tests of background order tracking. The first test caches one pending order, sends
 * the broadcast straight to OrdersCheckReceiver and polls until an alarm is scheduled; it then
 * checks that the alarm's PendingIntent targets the same receiver with request code 5001 and that
 * the cached order is still pending. It first asserts that UiHelper.listLoader is the receiver
 * class, so a change in that wiring fails before any broadcast. The second test checks how
 * OrderNotifier.statusOf chooses between refunded and failed.
 */
package com.alnoren.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.alnoren.checker.feature.orders.OrdersCheckReceiver;

import app.ui.UiHelper;
import app.ui.OrderInfo;
import app.ui.OrderNotifier;
import app.ui.OrderStatus;
import app.ui.SectionStore;

/** Background order tracking: the reminder alarm's broadcast runs the order sync; a changed order's notification kind. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTrackingTest {
    @Test
    public void alarmBroadcastSyncsOrdersAndKeepsTheReminderWhileTheServerFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(OrdersCheckReceiver.class, UiHelper.listLoader);
        OrderInfo pending = new OrderInfo();
        pending.orderId = "ORD-9";
        pending.status = "pending";
        ArrayList<OrderInfo> orders = new ArrayList<>();
        orders.add(pending);
        SectionStore.save(app, orders);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // No alarm exists beforehand, so the one found later was armed by the receiver's sync.
        assertNull(alarms.peekNextScheduledAlarm());

        app.sendBroadcast(new Intent(app, OrdersCheckReceiver.class));
        // Polls up to 200 times with a 25 ms sleep, about 5 seconds, idling the main looper until
        // an alarm appears.
        for (int i = 0; i < 200 && alarms.peekNextScheduledAlarm() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // the server gave no answer: the order stays pending and the reminder (request 5001) is armed again
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(5001, shadowOf(alarm.operation).getRequestCode());
        assertEquals(OrdersCheckReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The failed sync leaves the cached status as it was.
        assertEquals("pending", SectionStore.load(app).get(0).status);
    }

    @Test
    public void notificationKindFollowsTheOrder() {
        OrderInfo refunded = new OrderInfo();
        // A failed order with 2 required, 2 shipped and 2 refunded maps to REFUNDED; with
        // refundCount dropped to 1 it maps to FAILED, so a partial refund is not reported as
        // refunded.
        refunded.status = "failed";
        refunded.requiredCount = 2;
        refunded.shippedCount = 2;
        refunded.refundCount = 2;
        assertEquals(OrderStatus.REFUNDED, OrderNotifier.statusOf(refunded));
        refunded.refundCount = 1;
        assertEquals(OrderStatus.FAILED, OrderNotifier.statusOf(refunded));
    }
}
