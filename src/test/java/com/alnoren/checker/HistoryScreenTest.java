/*
 * Drives the history screen inside MainActivity under Robolectric, where no server answers, so
 * each server load ends in the error state with a Retry button. Setup stores an id and one service
 * config, opens the screen from the drawer, and finds the fragment by its "history" tag. Tests
 * wait for that error state, then trigger each reload path and detect a new request by a Retry
 * view other than the earlier one. Paging and the record dialog bypass the server: seven records
 * are delivered through DispatchRunnable.
 */
package com.alnoren.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowToast;

import com.alnoren.checker.feature.home.MainActivity;

import app.ui.DispatchRunnable;
import app.ui.HistoryFragment;
import app.ui.PrefsStore;
import app.ui.ScanRecord;
import app.ui.ServiceConfig;
import app.ui.ServiceListPanel;
import app.ui.SearchResult;
import app.ui.UiHelper;

/** History (drawer → HistoryFragment): the server list ends in the error state with retry; search, filter, dates, pages, detail. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {
    private Application app;
    private MainActivity activity;
    private HistoryFragment fragment;

    @Before
    public void openHistory() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PrefsStore.saveIds(app, 7, null);
        // This single service becomes item 1 of the filter spinner, which a later test selects.
        UiHelper.saveServiceConfigs(app, new JSONArray("[{\"id\":\"svc1\",\"name\":\"Carrier check\"}]"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnDrawerHistory).performClick();
        // Running the main looper completes the pending fragment transaction, so findFragmentByTag
        // can see the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (HistoryFragment) activity.getFragmentManager().findFragmentByTag("history");
        assertNotNull(fragment);
    }

    /**
     * Polls up to 400 times, running queued main-looper work and sleeping 25 ms each time, which
     * gives a background load about 10 seconds to post its result. The final assert fails the test
     * if the condition never holds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search returning the first TextView whose text contains the string; Buttons
     * match because they are TextViews. Returns null when nothing matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private View retryButton() {
        return find(fragment.historyListContainer, app.getString(R.string.state_retry));
    }

    private void waitForErrorState() throws InterruptedException {
        // loadStarted being false means the load has finished, and a Retry view in the list
        // container marks the error state.
        waitFor(() -> !fragment.loadStarted && retryButton() != null);
    }

    @Test
    public void serverListEndsInErrorStateAndRetryLoadsAgain() throws Exception {
        waitForErrorState();
        assertTrue(retryButton() instanceof Button);
        retryButton().performClick();
        // The click starts the load at once and shows the loading state before any answer arrives.
        assertTrue(fragment.loadStarted);
        assertNotNull(find(fragment.historyListContainer, app.getString(R.string.state_loading)));
        waitForErrorState();
    }

    /** The action reloads the list from the server: a new request that ends in a new error state. */
    private void reloads(Runnable action) throws InterruptedException {
        View before = retryButton();
        action.run();
        // Identity comparison: a Retry view other than the one captured before the action proves
        // that a second request completed.
        waitFor(() -> !fragment.loadStarted && retryButton() != null && retryButton() != before);
    }

    @Test
    public void searchFilterAndDateRangeReloadFromServer() throws Exception {
        waitForErrorState();
        EditText imei = activity.findViewById(R.id.etHistorySearchImei);
        View before = retryButton();
        imei.setText("356938035643809");
        // Typing is debounced. After 300 ms the old Retry view is still there, and 100 ms more
        // starts the reload, so the delay falls between 300 and 400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(retryButton() == before);
        reloads(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)));
        assertEquals("356938035643809", fragment.filterKey);

        // The IME search action and the search button each start their own reload.
        reloads(() -> imei.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        reloads(() -> activity.findViewById(R.id.btnHistorySearchImei).performClick());

        Spinner filter = activity.findViewById(R.id.spinnerHistoryFilter);
        // Position 1 holds the stored service's name; selecting it sets selectedFilter to the
        // service id, not its name.
        assertEquals("Carrier check", filter.getAdapter().getItem(1));
        reloads(() -> filter.setSelection(1));
        assertEquals("svc1", fragment.selectedFilter);

        activity.findViewById(R.id.etHistoryDateFrom).performClick();
        // Tapping the from-date field opens a date picker. The date search button still reloads
        // even though no date is picked.
        assertTrue(ShadowDatePickerDialog.getLatestDialog().isShowing());
        reloads(() -> activity.findViewById(R.id.btnHistoryDateSearch).performClick());
    }

    @Test
    public void pagesOfFiveAndRecordDetailWithCopyAndOpen() throws Exception {
        waitForErrorState();
        ArrayList<ScanRecord> records = new ArrayList<>();
        // The seven carrier values end in 0 through 6, so each page's rows can be found by text.
        // Only record 0 has a batch, which the detail dialog later opens.
        for (int i = 0; i < 7; i++) {
            ScanRecord r = new ScanRecord();
            r.brand = r.label = r.imei = r.model = r.transaction = "";
            r.status = "Carrier check";
            r.carrier = "35693803564380" + i;
            r.serial = "Clean " + i;
            r.batch = i == 0 ? "B-100" : "";
            r.note = "2026-12-01 10:0" + i;
            records.add(r);
        }
        // Runs the result delivery directly with these records instead of waiting for a server
        // answer.
        new DispatchRunnable(fragment, new SearchResult(records, ""), true, 1).run();
        TextView count = activity.findViewById(R.id.tvHistoryCount);
        // The count label shows the total of 7, not the five rows on the page.
        assertEquals(app.getString(R.string.history_count_template, UiHelper.formatNumber(7)), count.getText().toString());
        assertNotNull(find(fragment.historyListContainer, "356938035643804"));
        // The first page holds records 0–4, so record 5 is absent; Next then shows the second
        // page, which includes record 6.
        assertEquals(null, find(fragment.historyListContainer, "356938035643805"));
        find(fragment.historyListContainer, app.getString(R.string.history_page_next)).performClick();
        assertNotNull(find(fragment.historyListContainer, "356938035643806"));
        find(fragment.historyListContainer, app.getString(R.string.history_page_prev)).performClick();

        // Row 0 is record 0, whose batch is B-100, so the Open button later passes that batch on.
        fragment.historyListContainer.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        find(root, app.getString(R.string.btn_copy_results)).performClick();
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // the report as the dialog built it (its field separator is a hidden string, so here it ends at the first field)
        assertTrue(copied.startsWith(app.getString(R.string.history_label_batch_number)));
        assertEquals(app.getString(R.string.toast_copied), ShadowToast.getTextOfLatestToast());
        // Open: the record's batch in its service's check screen (the cached service; its id key is a hidden string)
        find(root, app.getString(R.string.btn_history_open)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The check screen's tag is the panel prefix plus the service id, and its arguments carry
        // the record's batch.
        android.app.Fragment check = activity.getFragmentManager().findFragmentByTag(ServiceListPanel.FRAGMENT_TAG_PREFIX + "svc1");
        assertEquals("B-100", check.getArguments().getString(ServiceConfig.batchNameKey));
    }
}
