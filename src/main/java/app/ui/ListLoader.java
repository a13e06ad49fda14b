package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the summary shown above a batch's result list (category explanations and model counts) off the UI
 * thread; only the newest request (generation) is shown.
 */
public final class ListLoader {
    public static final String header = ReportBuilder.header;

    public final Activity activity;
    public final CheckRunState report;
    public final ResultViews panel;
    public final BatchHost gate;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public String pendingKey;
    public String pendingResult;
    public int generation;

    public ListLoader(Activity activity, CheckRunState report, ResultViews panel, BatchHost gate) {
        this.activity = activity;
        this.report = report;
        this.panel = panel;
        this.gate = gate;
    }

    public final void reset() {
        generation++;
        pendingKey = null;
        pendingResult = null;
    }

    /** Loads the summary of the rows of category filter (all rows when null). */
    public final void loadPage(String filter) {
        pendingKey = filter;
        ScanHistory sink = report.sink;
        ArrayList items = filter == null ? new ArrayList(sink.entries) : sink.entriesFor(filter);
        String fallback = filter == null ? report.report.toString() : null;
        ViewFactory factory = filter == null ? new ViewFactory(activity) : null;
        executor.execute(new LoadTask(this, items, fallback, factory, ++generation));
    }
}
