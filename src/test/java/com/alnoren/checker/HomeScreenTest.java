/*
 * Exercises MainActivity under Robolectric, from a signed-out start to a signed-in home screen.
 * Covered are the stored user and balances, the services list and its search, a service's check
 * screen, the expired-plan lock, the email reminder, Back, the drawer, and camera scanning. Each
 * test writes its state into prefs with signIn and UiHelper.saveServiceConfigs before start
 * creates the activity, because onCreate reads that state. Views are read back with text and
 * LoginScreenTest.texts; dialogs, toasts and started intents are read through Robolectric shadows.
 */
package com.alnoren.checker;

import static com.alnoren.checker.LoginScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnoren.checker.feature.home.MainActivity;
import com.alnoren.checker.feature.login.LoginActivity;
import com.alnoren.checker.feature.scanner.ScannerActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.EmailReminderHandler;
import app.ui.ImeiCheckFragment;
import app.ui.Prefs;
import app.ui.PrefsStore;
import app.ui.RemoteConfig;
import app.ui.UiHelper;

/** The home screen: sign-in gate, stored user, services list, subscription lock, Back and scanned IMEIs. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Two different 15-digit numbers, used to check that scanned results are merged with the box
     * text.
     */
    static final String IMEI_A = "490154203237518";
    static final String IMEI_B = "356938035643809";

    final Context app = RuntimeEnvironment.getApplication();

    /** Signs a user in the way the server's answer is kept: the stored id and the silver/gold balances. */
    void signIn(int balance) {
        // The stored id "u1" is what lets onCreate show home instead of finishing toward sign-in.
        PrefsStore.putRawValue(app, "u1");
        PrefsStore.saveIds(app, balance, balance);
    }

    /**
     * Creates the home screen. The hidden prefs names and keys are all empty here, so every store shares one value,
     * and onCreate's pending-service replay clears that file after reading it: the checks look at what onCreate built.
     */
    MainActivity start() {
        // Only create runs, not start or resume. Idling the main looper then runs the work
        // onCreate posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void freshInstallOpensSignIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // With no stored id, the activity finishes at once and starts LoginActivity.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signedInShowsStoredUserAndCredit() {
        signIn(40);
        // The expected name is read before start so the assertion does not depend on what onCreate
        // leaves in prefs.
        String name = PrefsStore.getStoredOrDefault(app);
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollMain).getVisibility());
        assertEquals(name, text(activity, R.id.tvUserName));
        // signIn passes the same value twice, so both cards show 40.
        assertEquals("40", text(activity, R.id.tvCardSilver));
        assertEquals("40", text(activity, R.id.tvCardGold));
        // A positive balance keeps the subscription bar hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tvSubscriptionBar).getVisibility());
    }

    @Test
    public void storedServicesAreListedAndSearched() throws Exception {
        signIn(40);
        JSONArray services = new JSONArray()
                .put(new JSONObject().put("id", "s1").put("name", "Alpha check").put("silver", 2))
                .put(new JSONObject().put("id", "s2").put("name", "Beta check").put("silver", 3));
        UiHelper.saveServiceConfigs(app, services);
        MainActivity activity = start();
        ViewGroup list = activity.findViewById(R.id.dynamicServicesContainer);
        ArrayList<String> shown = texts(list, new ArrayList<>());
        // "3" is Beta check's silver cost as shown on its card. shown.toString() serves as the
        // failure message, listing every text found.
        assertTrue(shown.toString(), shown.contains("Alpha check") && shown.contains("Beta check") && shown.contains("3"));

        // The search matches case-insensitively, so "beta" keeps Beta check and hides Alpha check.
        // The filter runs from posted work, hence the idle before reading.
        activity.servicesManager.searchInput.setText("beta");
        shadowOf(Looper.getMainLooper()).idle();
        shown = texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Beta check") && !shown.contains("Alpha check"));
    }

    @Test
    public void serviceWithLogFlagOpensCheckScreenWithStatsPanel() throws Exception {
        signIn(40);
        UiHelper.saveServiceConfigs(app, new JSONArray().put(new JSONObject()
                .put("id", "s1").put("name", "Alpha check").put("silver", 2).put("batch", true).put("log", true)));
        MainActivity activity = start();
        activity.servicesManager.listContainer.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImeiCheckFragment screen = (ImeiCheckFragment) activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(screen.state.sink.enabled);
        assertNotNull(screen.controller.scheduler);
    }

    @Test
    public void expiredPlanShowsBarAndLocksServices() throws Exception {
        // A negative balance of -30 counts as an expired plan: the bar shows the expired text and
        // service cards are locked.
        signIn(-30);
        UiHelper.saveServiceConfigs(app, new JSONArray().put(new JSONObject().put("id", "s1").put("name", "Alpha check").put("silver", 2)));
        MainActivity activity = start();
        TextView bar = activity.findViewById(R.id.tvSubscriptionBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(activity.getString(R.string.sub_bar_expired), bar.getText().toString());

        View card = activity.servicesManager.listContainer.getChildAt(0);
        // A locked card is dimmed to alpha 0.45, compared within 0.001.
        assertEquals(0.45f, card.getAlpha(), 0.001f);
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The lock dialog is looked up with ShadowDialog, which returns the latest dialog whatever
        // its type, and it is recognised by its title text.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ArrayList<String> shown = texts(dialog.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.sub_locked_dialog_title)));
    }

    @Test
    public void emailReminderShowsAndLaterPostponesIt() {
        signIn(40);
        MainActivity activity = start();
        long now = System.currentTimeMillis();
        // The handler's result callback is called directly, with no server involved, and the
        // reminder dialog appears with its message.
        new EmailReminderHandler(activity, "user@example.com", 0).onResult(new RemoteConfig(true, "", "", false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.email_reminder_message), shadowOf(dialog).getMessage().toString());

        // The negative button is the postponing choice.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        boolean postponed = false;
        for (Map.Entry<String, ?> e : activity.getSharedPreferences(Prefs.name, 0).getAll().entrySet()) {
            // Looks for a prefs entry whose key ends with the address and whose value is more than
            // 6 days past the start (6 × 86,400,000 = 518,400,000 ms). Only this lower bound is
            // pinned, not the exact delay.
            if (e.getKey().endsWith("user@example.com") && (Long) e.getValue() > now + 6L * 86_400_000L) postponed = true;
        }
        assertTrue(postponed);
    }

    @Test
    public void backOnHomeAsksBeforeExit() {
        signIn(40);
        MainActivity activity = start();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_exit_message), shadowOf(dialog).getMessage().toString());
        // The positive button of the exit question finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerOpensWithNameAndBackClosesIt() {
        signIn(40);
        MainActivity activity = start();
        // The menu button makes the drawer visible and fills in its name from the stored user.
        activity.findViewById(R.id.btnDrawerMenu).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawerLayout).getVisibility());
        assertEquals(PrefsStore.getStoredOrDefault(app), text(activity, R.id.tvDrawerName));

        // On the home screen, Back first hides the drawer and its overlay instead of asking to
        // exit.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.drawerLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.drawerOverlay).getVisibility());
    }

    @Test
    public void scanAsksForCameraThenOpensScannerOrExplains() {
        signIn(40);
        MainActivity activity = start();
        activity.findViewById(R.id.btnMainScan).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The camera request uses code 2004, and the permission result must come back with that
        // same code to be handled.
        assertEquals(2004, asked.requestCode);
        assertEquals("android.permission.CAMERA", asked.requestedPermissions[0]);

        // A denial shows the denied-forever explanation in a dialog; a later grant opens the
        // scanner for a result.
        activity.onRequestPermissionsResult(2004, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.perm_camera_denied_forever),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity.onRequestPermissionsResult(2004, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ScannerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void scannedImeisAreMergedWithoutRepeats() {
        signIn(40);
        // With the camera permission granted up front, the scan button starts the scanner
        // directly, without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        MainActivity activity = start();
        EditText box = activity.findViewById(R.id.etMainImei);
        box.setText(IMEI_A);

        activity.findViewById(R.id.btnMainScan).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());

        // The scan result is newline-separated. IMEI_A is already in the box and is skipped,
        // IMEI_B is added, and "12345" is not kept. The box therefore ends as A then B, and the
        // toast reports 1 added number.
        Intent result = new Intent().putExtra("SCAN_RESULT", IMEI_A + "\n" + IMEI_B + "\n12345");
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, result);
        assertEquals(IMEI_A + "\n" + IMEI_B, box.getText().toString());
        assertEquals(activity.getString(R.string.toast_added_numbers_template, 1), ShadowToast.getTextOfLatestToast());
    }
}
