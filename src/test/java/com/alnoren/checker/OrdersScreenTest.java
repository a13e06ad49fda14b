/*
 * Robolectric tests that seed the order cache with three orders, open MainActivity with the
 * notification's extra and drive the OrdersFragment it attaches. cacheOrders runs before every
 * test and leaves one pending, one completed and one failed order, the failed one with a note.
 * find walks a view tree depth-first for text, and the tests use it to reach chips, list rows,
 * dialog lines and buttons. The screen tests go through openFromNotification, which idles the main
 * looper so the fragment exists before they read it, while the badge test opens the plain activity
 * and polls until the count appears.
 */
package com.alnoren.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import com.alnoren.checker.feature.home.MainActivity;

import app.ui.OrderInfo;
import app.ui.OrdersFragment;
import app.ui.PrefsStore;
import app.ui.SectionStore;

/** Orders (drawer or the notification's extra → OrdersFragment): cached orders, status chips, search, detail, badge. */
@RunWith(RobolectricTestRunner.class)
public class OrdersScreenTest {
    /**
     * Set in cacheOrders before each test and used for intents, string lookups and system
     * services.
     */
    private Application app;

    /**
     * Display id equals order id; the comma-separated IMEIs go into label, which the IMEI search
     * in searchByImeiOpensTheOrderDetailAndCopies matches against.
     */
    private static OrderInfo order(String id, String status, String devices) {
        OrderInfo o = new OrderInfo();
        o.orderId = id;
        o.displayId = id;
        o.status = status;
        o.label = devices;
        o.type = "Carrier check";
        return o;
    }

    @Before
    public void cacheOrders() {
        app = RuntimeEnvironment.getApplication();
        PrefsStore.saveIds(app, 7, null);
        ArrayList<OrderInfo> orders = new ArrayList<>();
        orders.add(order("ORD-1", "pending", "356938035643809"));
        orders.add(order("ORD-2", "completed", "490154203237518, 352099001761481"));
        orders.add(order("ORD-3", "failed", "351756051523999"));
        // Index 2 is ORD-3, the failed order; the second half of the search test finds this note
        // in its detail and clicks it.
        orders.get(2).note = "IMEI blacklisted by carrier";
        SectionStore.save(app, orders);
        // selectedFilter is static, so a chip clicked in one test would otherwise still be
        // selected in the next.
        OrdersFragment.selectedFilter = 0;
    }

    /**
     * Returns the view itself when it is a TextView whose text contains the string, else the first
     * hit among its children in order, else null. Buttons are TextViews, so chips and dialog
     * buttons match too.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View hit = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /**
     * Idling the main looper lets pending fragment work run before the lookup by the "orders" tag;
     * if no such fragment is attached the result is null and callers fail on first use.
     */
    private OrdersFragment openFromNotification() {
        Intent open = new Intent(app, MainActivity.class).putExtra("open_pending_orders", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (OrdersFragment) activity.getFragmentManager().findFragmentByTag("orders");
    }

    @Test
    public void cachedOrdersWithStatusChips() {
        OrdersFragment fragment = openFromNotification();
        assertNotNull(find(fragment.listContainer, "ORD-2"));
        // Chip labels come from one template: "all" with 3 (every seeded order) and completed with
        // 1 (only ORD-2). After the completed chip is clicked, ORD-2 stays listed and pending
        // ORD-1 is gone.
        String all = app.getString(R.string.orders_filter_chip_template, app.getString(R.string.orders_filter_all), 3);
        String done = app.getString(R.string.orders_filter_chip_template, app.getString(R.string.orders_status_completed), 1);
        assertNotNull(find(fragment.filterRow, all));
        find(fragment.filterRow, done).performClick();
        assertNotNull(find(fragment.listContainer, "ORD-2"));
        assertNull(find(fragment.listContainer, "ORD-1"));
    }

    @Test
    public void searchByImeiOpensTheOrderDetailAndCopies() {
        OrdersFragment fragment = openFromNotification();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // The digits of "35-209900-176148-1" are 352099001761481, ORD-2's second IMEI, so the
        // dashes must be ignored for the search to find it.
        fragment.searchInput.setText("35-209900-176148-1");
        fragment.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AlertDialog detail = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertNotNull(find(detail.getWindow().getDecorView(), "352099001761481"));
        // The positive button copies the order; after the looper runs, the clipboard text begins
        // with ORD-2's id.
        detail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.startsWith("ORD-2"));

        // a failed order's note opens its error details
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        fragment.searchInput.setText("351756051523999");
        fragment.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AlertDialog failed = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Clicking the note line in the failed order's detail opens a second dialog, which must
        // differ from the first and show the full note.
        find(failed.getWindow().getDecorView(), "IMEI blacklisted").performClick();
        AlertDialog errors = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(errors != failed && errors.isShowing());
        assertNotNull(find(errors.getWindow().getDecorView(), "IMEI blacklisted by carrier"));
    }

    @Test
    public void drawerBadgeCountsPendingOrders() throws Exception {
        // Opened without the extra, so the badge is checked on the normal start path.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnDrawerMenu).performClick();
        TextView badge = activity.findViewById(R.id.tvDrawerOrdersBadge);
        // Polls up to 200 times with a 25 ms sleep, about 5 seconds, idling the main looper each
        // pass until the badge becomes visible.
        for (int i = 0; i < 200 && badge.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Only ORD-1 is pending among the three cached orders, so the badge reads 1.
        assertEquals("1", badge.getText().toString());
    }
}
