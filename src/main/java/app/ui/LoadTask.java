/*
 * Runnable whose constructor picks one of four jobs through mode, with the shared fields taking a
 * different meaning in each job. Modes 0, 1 and 3 compute a result and post a follow-up task to
 * the owner's handler. Mode 2 adjusts a stats scroll view directly. Each mode's owner is cast back
 * in run, so a constructor and its switch branch must stay paired.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LoadTask implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object context;
    public final Object data;
    public final String key;
    /**
     * Carries georef, minAutoLinks, snapPos or requestId, depending on mode.
     */
    public final int offset;

    public LoadTask(AccountFragment fragment, Context ctx, String id, int georef, String type) {
        this.mode = 0;
        this.owner = fragment;
        this.context = ctx;
        this.key = id;
        this.offset = georef;
        this.data = type;
    }

    public LoadTask(ListLoader owner, ArrayList items, String emptyText, ViewFactory factory, int minAutoLinks) {
        this.mode = 1;
        this.owner = owner;
        this.context = items;
        this.key = emptyText;
        this.data = factory;
        this.offset = minAutoLinks;
    }

    public LoadTask(StatsPanel owner, HorizontalScrollView statsScrollView, int snapPos, String selectedVersion, LinearLayout statsRow) {
        this.mode = 2;
        this.owner = owner;
        this.context = statsScrollView;
        this.offset = snapPos;
        this.key = selectedVersion;
        this.data = statsRow;
    }

    public LoadTask(CheckResultController owner, Activity activity, Map resultViews, String imei, int requestId) {
        this.mode = 3;
        this.owner = owner;
        this.context = activity;
        this.data = resultViews;
        this.key = imei;
        this.offset = requestId;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                AccountFragment fragment = (AccountFragment) owner;
                Context ctx = (Context) context;
                // In mode 0, data holds the constructor's type argument, which is passed on as the
                // session id.
                String sessionId = (String) data;
                Handler handler = fragment.mainHandler;
                try {
                    // On success, the lookup result goes to a DispatchTask. Any Exception thrown
                    // inside the try posts an ActionTask with code 2 instead, so the fragment's
                    // handler gets a task either way.
                    handler.post(new DispatchTask(fragment, ctx, sessionId, UiUtils.lookupInfo(offset, ctx, key, sessionId), 0));
                    return;
                } catch (Exception e) {
                    handler.post(new ActionTask(fragment, e, 2));
                    return;
                }
            case 1:
                ListLoader loader = (ListLoader) owner;
                List records = (List) context;
                ViewFactory viewFactory = (ViewFactory) data;
                String toastText = RecordFormatter.formatList(records);
                // Falls back to formatting the empty-text key only when the record list formats to
                // nothing.
                if (toastText.isEmpty() && key != null) {
                    toastText = RecordFormatter.formatText(key);
                }
                // With a factory, the summary built from the records is joined with the toast
                // text. Otherwise the toast text alone is posted, together with offset.
                String summaryText = viewFactory != null ? ReportBuilder.joinNonEmpty(ReportBuilder.buildSummary(records, viewFactory), toastText) : toastText;
                loader.handler.post(new MultiStepTask(loader, offset, summaryText, 2));
                return;
            case 2:
                StatsPanel panel = (StatsPanel) owner;
                HorizontalScrollView scroller = (HorizontalScrollView) context;
                LinearLayout row = (LinearLayout) data;
                // Skips the adjustment if the panel has since switched to a different scroll view.
                if (panel.scrollView != scroller) {
                    return;
                }
                // Adjusts the scroll position so the tagged child is fully visible.
                int scrollX = offset;
                if (key != null) {
                    View target = row.findViewWithTag(key);
                    if (target != null) {
                        int tLeft = target.getLeft();
                        int tRight = target.getRight();
                        int viewW = scroller.getWidth();
                        // Example with a width of 400 and a saved position of 300: a child
                        // spanning 200 to 350 scrolls to 200, one spanning 500 to 800 scrolls to
                        // 400, and one within 300 to 700 keeps 300.
                        if (tLeft < scrollX) {
                            scrollX = tLeft;
                        } else if (tRight > scrollX + viewW) {
                            scrollX = tRight - viewW;
                        }
                    }
                }
                // Negative positions are clamped to 0.
                scroller.scrollTo(Math.max(0, scrollX), 0);
                return;
            default:
                CheckResultController controller = (CheckResultController) owner;
                Context host = (Context) context;
                Map views = (Map) data;
                String selectedVersion = key;
                int requestId = offset;
                boolean aborted = false;
                boolean failed = false;
                CheckResponse res = null;
                // Exceptions become flags rather than being rethrown: AuthException marks aborted,
                // any other Exception marks failed, and res stays null in both cases.
                try {
                    res = UiUtils.fetchRecord(host, controller.item.serviceId, views, selectedVersion);
                } catch (AuthException ignored) {
                    aborted = true;
                } catch (Exception ignored) {
                    failed = true;
                }
                // The result task is posted in every case, carrying requestId, both flags and the
                // possibly null response.
                controller.handler.post(new ResultUpdateTask(controller, views, selectedVersion, requestId, res, aborted, failed));
                return;
        }
    }
}
