/*
 * Runs one of several background jobs on a worker thread, chosen by the integer type given at
 * construction. Type 0 and any type not listed run the guarded order sync with
 * OrderNotifier.INSTANCE. Type 1 posts a history query with page size 50 and, when the reply holds
 * the expected array, parses it into entries and saves them through ImeiHistoryStore. Type 13
 * syncs orders for an OrdersFragment and hands the cached rows back to it on the UI thread. The
 * context and fragment are fixed when the task is built and never change.
 */
package app.ui;

import android.content.Context;

import com.alnoren.checker.feature.login.LoginActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runnable thread nền nối với Context cố định
 */
public final class BackgroundTask implements Runnable {
    /**
     * Selects the job that run() performs: 0, 1 and 13 have their own branch, and any other value
     * takes the same sync as 0.
     */
    public final int type;
    public final Context context;

    /**
     * Only the second constructor sets this; run() reads it only in the type 13 branch.
     */
    public final OrdersFragment fragment;

    /**
     * Builds a task without a fragment, for jobs that update no screen.
     */
    public BackgroundTask(Context context, int type) {
        this.type = type;
        this.context = context;
        this.fragment = null;
    }

    public BackgroundTask(OrdersFragment fragment, Context context, int type) {
        this.type = type;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int i = type;
        Context ctx = context;
        switch (i) {
            case 0: {
                OrderSync.syncOrdersGuarded(ctx, OrderNotifier.INSTANCE);
                return;
            }
            case 1: {
                String account = LoginActivity.defaultVersion;
                HashMap lockCache = ApiClient.keyLocks;
                try {
                    HistoryQuery req = new HistoryQuery();
                    req.pageSize = 50;
                    // Any exception from the request or the lookup below is swallowed by the empty
                    // catch, so history is not saved on that run and the thread ends quietly.
                    JSONObject data = ApiClient.postRequest(ctx, req);

                    byte[] historyKey = {};
                    JSONArray hist = data.optJSONArray(Decryptor.fogger.decrypt(historyKey, new byte[]{}));
                    // A reply without that array is treated as nothing to save rather than as an
                    // error.
                    if (hist != null) {
                        ImeiHistoryStore.saveHistory(ctx, ImeiHistoryStore.parseEntries(hist));
                    }
                } catch (Exception ignored) {}
                return;
            }
            case 13: {
                // Orders screen refresh: sync, then show the cached rows (kind 17 keeps rows already shown when the sync failed)
                try {
                    OrderSync.checkOrders(ctx, OrderNotifier.INSTANCE);
                    final java.util.List orders = SectionStore.load(ctx);
                    // getActivity() returns null once the fragment is detached; in that case the
                    // rows are loaded but never shown.
                    android.app.Activity host = fragment.getActivity();
                    // isAdded() is checked again inside the UI runnable because the fragment may
                    // be removed between posting and running.
                    if (host != null) host.runOnUiThread(() -> { if (fragment.isAdded()) fragment.showOrders(orders); });
                } catch (Exception e) {
                    android.app.Activity host = fragment.getActivity();
                    // On failure the rows are reloaded here, still on the worker thread, and
                    // handed to ActionTask instead of the direct showOrders call.
                    if (host != null) host.runOnUiThread(new ActionTask(fragment, SectionStore.load(ctx), 17));
                }
                return;
            }
            // Unknown types behave exactly like type 0.
            default: {
                OrderSync.syncOrdersGuarded(ctx, OrderNotifier.INSTANCE);
                return;
            }
        }
    }
}
