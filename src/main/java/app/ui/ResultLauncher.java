/*
 * Connects an IMEI check fragment to its result screen. applyFilter keeps the batch history
 * entries whose detail passes the history's filter and gives them to the controller's logger.
 * openResults copies the entries for one filter into a BarcodeMetadata, stores it under a random
 * id in the shared worker map and starts ClassificationResultsActivity with that id and a mode
 * string. It sets the fragment's checking flag before launching, and while that flag is set, later
 * calls return without doing anything.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;
import com.alnoren.checker.feature.dynamicservice.ClassificationResultsActivity;

import java.util.ArrayList;
import java.util.UUID;

public final class ResultLauncher {
    public final ImeiCheckFragment fragment;

    public ResultLauncher(ImeiCheckFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Converts using the fragment's current activity, so the result depends on the fragment being
     * attached.
     */
    public final int toPixels(int dp) {
        return UiHelper.dpToPixels(fragment.getActivity(), dp);
    }

    public final void applyFilter() {
        BatchController controller = fragment.controller;
        CheckRunState batch = controller.batch;
        
        ArrayList<CategoryItem> filtered = new ArrayList<>();
        // Entries are tested by their detail text alone and keep their original order.
        for (CategoryItem item : batch.sink.entries) {
            String detail = item.detail;
            if (batch.sink.matchesFilter(detail)) {
                filtered.add(item);
            }
        }
        controller.logger.setCategories(filtered);
    }

    public final void openResults(String filter) {
        Activity activity = fragment.getActivity();
        // Setting checking here turns repeated taps into no-ops until something else clears the
        // flag.
        if (activity == null || fragment.checking) {
            return;
        }
        fragment.checking = true;

        String mode;
        // mode is decrypted from a constant and sent both inside the metadata and as an intent
        // extra.
        if (fragment.serviceConfig.limit > 0) {
            byte[] k = new byte[]{};
            mode = StringDecryptor.fog.decrypt(k, new byte[]{});
        } else {
            byte[] k = new byte[]{};
            mode = StringDecryptor.fog.decrypt(k, new byte[]{});
        }

        CheckRunState summary = fragment.state;
        ScanHistory history = summary.sink;
        String allLabel = summary.summary;
        String title = fragment.getStringSafe(R.string.count_label_all);
        String resultsLabel = ClassificationResultsActivity.EXTRA_SNAPSHOT_ID;
        ArrayList<CategoryItem> items = history.entriesFor(filter);
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> bodies = new ArrayList<>();
        ArrayList<String> details = new ArrayList<>();
        int[] levels = new int[items.size()];
        // Copies each entry's fields into parallel lists that share one index per entry.
        for (int i = 0; i < items.size(); i++) {
            CategoryItem item = items.get(i);
            titles.add(item.title);
            bodies.add(item.body);
            details.add(item.detail);
            levels[i] = item.level;
        }
        // A null filter stands for all entries and uses the all-count label as the display name.
        String displayName = filter == null ? title : filter;
        BarcodeMetadata metadata = new BarcodeMetadata(
            titles, bodies, details, allLabel, displayName,
            UiHelper.resolveLabel(activity, filter),
            filter, mode);

        Object lock = SharedLocks.lock;
        // The metadata travels by a random id into the shared map rather than inside the intent;
        // writes to the map are made under SharedLocks.lock.
        String id = UUID.randomUUID().toString();
        synchronized (SharedLocks.lock) {
            SharedLocks.workerPool.put(id, metadata);
        }
        Intent intent = new Intent(
            activity, ClassificationResultsActivity.class);
        byte[] k1 = new byte[]{};
        StringFogImpl fog = StringDecryptor.fog;
        intent.putExtra(fog.decrypt(k1, new byte[]{}), id);
        byte[] k2 = new byte[]{};
        intent.putExtra(fog.decrypt(k2, new byte[]{}), mode);
        // These flags open the results screen as a separate document task instead of stacking it
        // on the current one.
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        fragment.startActivity(intent);
        // Schedules a CostRefreshTask on the main handler 700 ms after launch.
        fragment.mainHandler.postDelayed(
            new CostRefreshTask(fragment, 1), 700L);
    }
}
