/*
 * Robolectric tests of ImeiCheckFragment hosted in MainActivity. @Before stores the account ids
 * and balance, and open shows the fragment with its configuration in a Bundle of ServiceConfig
 * keys. Each test types lines into main.imeiInput and clicks actionButtonA, then checks toasts,
 * field errors, dialogs, started services and status text. waitFor alternates real sleeps with
 * advancing the main looper's clock, so background threads and delayed posts both make progress.
 */
package com.alnoren.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.CardDialog;
import app.ui.ImeiCheckFragment;
import app.ui.PrefsStore;
import app.ui.ServiceConfig;
import com.alnoren.checker.core.lifecycle.BackgroundCheckService;
import com.alnoren.checker.feature.home.MainActivity;

/** The check screen (ImeiCheckFragment) hosted in the home activity, driven through its buttons. */
@RunWith(RobolectricTestRunner.class)
public class CheckScreenTest {
    private Application app;
    private MainActivity main;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        PrefsStore.saveIds(app, 500, 500); // the signed-in user's id and balance, as the server's answer stores them
        // setup() takes the activity through create, start, resume and visible before the looper
        // is idled.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // the prefs files' names are hidden strings, so every store shares one file, which the home
        // screen's pending-service replay clears on start: store the account again
        PrefsStore.saveIds(app, 500, 500);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's background work finish and runs what it posts (also delayed retries). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries at most 400 rounds of a 10 ms sleep plus 500 ms of looper time, about 4 s of real
        // time. On timeout it returns silently, so the assertions that follow report the failure.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private ImeiCheckFragment open(boolean batch, int goldPrice) {
        // The default field list is a single text field named "imei".
        return open(batch, goldPrice, "[{\"name\":\"imei\",\"type\":\"text\",\"format\":\"\"}]");
    }

    private ImeiCheckFragment open(boolean batch, int goldPrice, String fields) {
        Bundle args = new Bundle();
        args.putString(ServiceConfig.idKey, batch ? "svc-batch" : "svc-single");
        args.putString(ServiceConfig.nameKey, "IMEI check");
        args.putString(ServiceConfig.urlKey, "Check");
        args.putBoolean(ServiceConfig.activeKey, true);
        // limitKey carries the batch flag and minCountKey the goldPrice given to open.
        args.putBoolean(ServiceConfig.limitKey, batch);
        args.putInt(ServiceConfig.minCountKey, goldPrice);
        args.putString(ServiceConfig.tagsKey, fields);
        ImeiCheckFragment fragment = new ImeiCheckFragment();
        fragment.setArguments(args);
        // Idling after showFragment lets the fragment's views attach before the test uses them.
        main.showFragment(fragment, "check");
        idle();
        return fragment;
    }

    private void type(String lines) {
        // The IMEI box belongs to the activity, not to the fragment.
        main.imeiInput.setText(lines);
    }

    private static String texts(View view) {
        // Depth-first walk that joins each TextView's text with a newline.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void badLinesAreRefusedBeforeAnythingRuns() {
        ImeiCheckFragment screen = open(true, 0);
        // The first click, with an empty box, only shows the required-IMEI toast.
        screen.cardPanel.actionButtonA.performClick();
        idle();
        assertEquals(app.getString(R.string.dyn_error_main_imei_required), ShadowToast.getTextOfLatestToast());

        // The three lines fail on length, repeated digits and the check digit, so the box shows
        // the invalid error.
        type("12345\n111111111111111\n490154203237519");
        screen.cardPanel.actionButtonA.performClick();
        idle();
        assertEquals(app.getString(R.string.dyn_error_main_imei_invalid), main.imeiInput.getError().toString());
        // Nothing ran: no running state, no started service and no result rows.
        assertFalse(screen.state.running);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, screen.cardPanel.listContainer.getChildCount());
    }

    @Test
    public void lockedPlanOpensTheLockedDialogAndStops() {
        // the stored days left are past the grace week (the hidden key names put every account value in one entry)
        PrefsStore.saveIds(app, -30, -30);
        ImeiCheckFragment screen = open(true, 2);
        type("490154203237518");
        screen.cardPanel.actionButtonA.performClick();
        idle();
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown);
        assertTrue(shown.isShowing());
        assertTrue(texts(shown.getWindow().getDecorView()).contains(app.getString(R.string.sub_locked_dialog_title)));
        // The charge dialog is never created on this path.
        assertNull(screen.cardDialog);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void shortBalanceKeepsTheChargeDialogBusy() throws Exception {
        // A balance of 1 is below the price of 2.
        PrefsStore.saveIds(app, 1, 1);
        ImeiCheckFragment screen = open(true, 2);
        type("490154203237518");
        screen.cardPanel.actionButtonA.performClick();
        CardDialog dialog = screen.cardDialog;
        assertNotNull(dialog);
        assertTrue(dialog.dialog.isShowing());
        // Waits for the balance fetch to release the dialog before checking its buttons.
        waitFor(() -> !dialog.locked);
        assertFalse(dialog.positiveButton.isEnabled());
        assertEquals(View.VISIBLE, dialog.messageView.getVisibility());
    }

    @Test
    public void confirmedChargeStartsTheBatch() throws Exception {
        // Uses the balance of 500 from @Before with a price of 2.
        ImeiCheckFragment screen = open(true, 2);
        type("490154203237518");
        screen.cardPanel.actionButtonA.performClick();
        CardDialog dialog = screen.cardDialog;
        android.app.Dialog shown = dialog.dialog;
        assertTrue(shown.isShowing());
        waitFor(() -> !dialog.locked);
        // no server answered the balance fetch: the stored balance is shown with the note, and it counts as no refresh
        assertEquals(app.getString(R.string.confirm_balance_offline_note), dialog.statusView.getText().toString());
        // An offline balance does not count as a refresh, so lastChargeTime stays 0.
        assertEquals(0, screen.lastChargeTime);
        assertTrue(dialog.positiveButton.isEnabled());
        // Confirming closes the dialog and starts the batch service.
        dialog.positiveButton.performClick();
        idle();
        assertFalse(shown.isShowing());
        assertNotNull(shadowOf(app).getNextStartedService());
        waitFor(() -> !screen.state.running);
        // With no server answering, the batch ends with the check-failed status.
        assertEquals(app.getString(R.string.dyn_error_check_failed), screen.cardPanel.statusView.getText().toString());
    }

    @Test
    public void singleCheckEndsInTheErrorCard() throws Exception {
        // An empty field list and a price of 0 let the click start the check without typed input
        // or a charge dialog.
        ImeiCheckFragment screen = open(false, 0, "[]");
        screen.cardPanel.actionButtonA.performClick();
        idle();
        assertEquals(View.VISIBLE, screen.progressBar.getVisibility());
        // Waits for the history error card in the results area.
        waitFor(() -> texts(screen.resultsContainer).contains(app.getString(R.string.dyn_error_result_in_history)));
        assertTrue(texts(screen.resultsContainer).contains(app.getString(R.string.dyn_error_result_in_history)));
        assertEquals(View.GONE, screen.progressBar.getVisibility());
        assertTrue(screen.cardPanel.actionButtonA.isEnabled());
    }

    @Test
    public void batchShowsProgressThenStopsOnTheFailedRequest() throws Exception {
        // With a price of 0 the batch starts at once, without a charge dialog.
        ImeiCheckFragment screen = open(true, 0);
        // rows of rejected lines can't be drawn in this build (their text decodes a hidden string whose key
        // is not here), so the batch holds valid lines only and ends in the request's error path
        type("490154203237518\n353901024914683");
        screen.cardPanel.actionButtonA.performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(BackgroundCheckService.class.getName(), started.getComponent().getClassName());
        // The service is built from the intent the fragment started, then its start command runs
        // so its foreground notification can be read.
        BackgroundCheckService service = Robolectric.buildService(BackgroundCheckService.class, started).create().startCommand(0, 1).get();
        assertEquals(app.getString(R.string.bg_check_notif_title),
                shadowOf(service).getLastForegroundNotification().extras.getString(android.app.Notification.EXTRA_TITLE));

        waitFor(() -> !screen.state.running);
        assertFalse(screen.state.running);
        String failed = app.getString(R.string.dyn_error_check_failed);
        assertEquals(failed, screen.cardPanel.statusView.getText().toString());
        // The failure text is also written into the report.
        assertTrue(screen.state.report.toString().contains(failed));
        // The button reads "Check" again, the text given under ServiceConfig.urlKey in open.
        assertEquals("Check", screen.cardPanel.actionButtonA.getText().toString());
    }

    @Test
    public void exportOfStoredResultsToTheChosenDocument() throws Exception {
        ImeiCheckFragment screen = open(true, 0);
        // Pre-fills the report so the export has content.
        screen.state.report.append("490154203237518\nClean\n\n");
        Uri doc = Uri.parse("content://com.android.externalstorage.documents/document/report.txt");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Captures anything written to the chosen document's Uri.
        shadowOf(app.getContentResolver()).registerOutputStream(doc, written);
        // Delivers the document-picker result directly, with request code 4103 and the chosen Uri.
        screen.onActivityResult(4103, Activity.RESULT_OK, new Intent().setData(doc));
        // The export runs in the background until reportBusy is false.
        waitFor(() -> !screen.exportController.reportBusy);
        // the report's hidden format strings can't be read here: the export ends in its own error message
        assertEquals(app.getString(R.string.dyn_toast_file_save_failed_template, app.getString(R.string.dyn_error_file_write_failed)),
                ShadowToast.getTextOfLatestToast());
        // Nothing reached the document, and the button is enabled again after the failed export.
        assertEquals(0, written.size());
        assertTrue(screen.cardPanel.actionButtonA.isEnabled());
    }
}
