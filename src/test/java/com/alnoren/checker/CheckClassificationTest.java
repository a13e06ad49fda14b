/*
 * Robolectric tests for the classification screen. Each test stores a result snapshot in
 * SharedLocks.workerPool under an id and opens ClassificationResultsActivity with that id in the
 * intent. The tests then check the category filter, header, search results, and that an unknown id
 * closes the screen.
 */
package com.alnoren.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.BarcodeMetadata;
import app.ui.SharedLocks;
import com.alnoren.checker.feature.dynamicservice.ClassificationResultsActivity;

/** The classification view of a check's stored result rows: header, category filter and search. */
@RunWith(RobolectricTestRunner.class)
public class CheckClassificationTest {

    /**
     * The snapshot has three IMEIs with categories Clean, Clean and Blocked. The filter argument
     * selects which category the view lists.
     */
    private static ClassificationResultsActivity open(String id, String filter) {
        BarcodeMetadata snapshot = new BarcodeMetadata(
                new ArrayList<>(Arrays.asList("490154203237518", "353901024914683", "356938035643809")),
                new ArrayList<>(Arrays.asList("", "", "")),
                new ArrayList<>(Arrays.asList("Clean", "Clean", "Blocked")),
                "B-77", "Service", "", filter, "history");
        // The put happens under SharedLocks.lock and before the activity is built, so the activity
        // can find the id when it starts.
        synchronized (SharedLocks.lock) {
            SharedLocks.workerPool.put(id, snapshot);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassificationResultsActivity.class)
                .putExtra(ClassificationResultsActivity.EXTRA_SNAPSHOT_ID, id);
        // not laid out: a row's count chip decodes a hidden string whose key is not in this build
        ClassificationResultsActivity activity = Robolectric.buildActivity(ClassificationResultsActivity.class, intent)
                .create().start().resume().get();
        // Runs whatever the activity posted to the main looper while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void storedRowsOfTheChosenCategoryAreListedAndSearched() {
        ClassificationResultsActivity activity = open("snap-a", "Clean");
        // With the filter "Clean", two of the three stored rows are listed.
        assertEquals(2, activity.adapter.getCount());
        // The list wraps the adapter in a HeaderViewListAdapter, so the test unwraps it to
        // compare.
        assertEquals(activity.adapter, ((android.widget.HeaderViewListAdapter) activity.listView.getAdapter()).getWrappedAdapter());
        assertTrue(activity.summaryView.getText().toString().contains("Clean"));
        assertEquals(View.VISIBLE, activity.rootLayout.getVisibility());

        // typed text reaches the list through the box's query listener (its debounce runs once the box is on screen)
        activity.searchView.setQuery("4914683");
        // The listener is called directly with the box's text.
        activity.searchView.queryListener.accept(activity.searchView.input.getText().toString());
        assertEquals(1, activity.adapter.getCount());
        // "4914683" occurs only in 353901024914683, the second stored row, so the single item is
        // row index 1.
        assertEquals(1, activity.adapter.getItem(0));

        activity.searchView.setQuery("");
        // An empty query brings back both Clean rows.
        activity.searchView.queryListener.accept("");
        assertEquals(2, activity.adapter.getCount());
    }

    @Test
    public void aSnapshotThatIsGoneClosesTheView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassificationResultsActivity.class)
                .putExtra(ClassificationResultsActivity.EXTRA_SNAPSHOT_ID, "missing");
        // No snapshot is stored under "missing", so the activity finishes during setup.
        ClassificationResultsActivity activity = Robolectric.buildActivity(ClassificationResultsActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }
}
