package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alnoren.checker.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Drives the report export for {@link ImeiCheckFragment}: prepares the report data on the UI thread and
 * writes either the TXT report or the XLSX workbook on a background thread, then reports the result back.
 */
public final class ExportController {

    public final ServiceConfig exportSource;

    public final CheckRunState exportState;

    public final Activity activity;

    public final ExportHost host;


    public boolean reportBusy = false;

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    public static final String FIRST_DECODED;
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    public static final String SECOND_DECODED;
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    public static final String THIRD_DECODED;
    public static final String FOURTH_DECODED;
    static {
        FIRST_DECODED  = DynString.IMPL.decrypt(new byte[]{}, new byte[]{});
        SECOND_DECODED = DynString.IMPL.decrypt(new byte[]{}, new byte[]{});
        THIRD_DECODED  = DynString.IMPL.decrypt(new byte[]{}, new byte[]{});
        FOURTH_DECODED = DynString.IMPL.decrypt(new byte[]{}, new byte[]{});
    }
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ExportController(Activity activity, ServiceConfig exportSource, CheckRunState exportState, ExportHost host) {
        this.activity = activity;
        this.exportSource = exportSource;
        this.exportState = exportState;
        this.host = host;
    }

    public String getStringArgs(int resourceId, Object... formatArgs) {
        try {
            return activity != null ? activity.getString(resourceId, formatArgs) : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    public String getString(int resourceId) {
        try {
            return activity != null ? activity.getString(resourceId) : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    public void showMessage(String message) {
        exportState.error = null;
        exportState.failed = false;
        ((ImeiCheckFragment) host).updateButtonLabels(null);
        if (((ImeiCheckFragment) host).isAttached() && message != null && !message.isEmpty())
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Exports the report data to the provided file on a background thread. The user is informed
     * when the data is large.
     * @param attr Intent containing the target file.
     * @param asXlsx true to export as XLSX; false for TXT.
     */
    public void startExport(Intent attr, boolean asXlsx) {
        if (attr == null || attr.getData() == null || !((ImeiCheckFragment) host).isAttached())
            return;

        if (reportBusy) {
            String message = getString(R.string.dyn_toast_report_busy);
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            return;
        }

        Uri uri = attr.getData();

        // A copy of the requested scan (or of all scans), taken here on the UI thread so the
        // background writer doesn't touch the fragment.
        ReportBlock data = buildReportData();

        // When exporting XLSX, capture the labels up front (on the UI thread): the background
        // worker doesn't call into the Context's resources.
        ItemLabels labels = null;
        if (asXlsx) {
            String sheetName = getString(R.string.xlsx_sheet_name);
            String xlsxTitle = getString(R.string.xlsx_title);
            String totalLabel = getString(R.string.xlsx_total_label);
            String mentionedTemplate = getString(R.string.xlsx_mentioned_template);
            String summaryTitle = getString(R.string.xlsx_summary_title);
            String colCount = getString(R.string.xlsx_col_count);
            String colClassification = getString(R.string.xlsx_col_classification);
            String colExplanation = getString(R.string.xlsx_col_explanation);
            String groupOrdinalsJoined = getString(R.string.xlsx_group_ordinals);
            String[] groupOrdinals = groupOrdinalsJoined.split(DynString.IMPL.decrypt(new byte[]{-110, 43}, new byte[]{}));
            String groupNumberedTemplate = getString(R.string.xlsx_group_numbered_template);
            String modelsTitle = getString(R.string.xlsx_models_title);
            String colGroup = getString(R.string.xlsx_col_group);
            String colRegion = getString(R.string.xlsx_col_region);
            String colMemory = getString(R.string.xlsx_col_memory);
            String colColor = getString(R.string.xlsx_col_color);
            String totalRowLabel = getString(R.string.xlsx_total_row_label);
            String totalRowPlaceholder = DynString.IMPL.decrypt(new byte[]{}, new byte[]{});
            labels = new ItemLabels(sheetName, xlsxTitle, totalLabel, mentionedTemplate,
                    summaryTitle, colCount, colClassification, colExplanation,
                    groupOrdinals, groupNumberedTemplate, modelsTitle,
                    colGroup, colRegion, colMemory, colColor, totalRowLabel, totalRowPlaceholder);
        }

        final String fileErrorMessage  = getString(R.string.dyn_error_could_not_open_file);
        final String fallbackErrorMessage = getString(R.string.dyn_error_report_too_large);
        final ItemLabels xlsxLabels = labels;

        warnIfLarge(data);

        final boolean exportAsXlsx = asXlsx;
        final ReportBlock reportData = data;
        executor.execute(new ExportTask(
                this, uri, exportAsXlsx, reportData, xlsxLabels, fallbackErrorMessage, fileErrorMessage,
                getString(R.string.dyn_error_file_write_failed)));
    }

    /**
     * Builds a snapshot of the filtered scan (or of all scans when no filter is set) on the UI thread
     * and returns it as a {@link ReportBlock}, together with a {@link ViewFactory} for the activity.
     */
    public ReportBlock buildReportData() {
        ScanHistory sink = exportState.sink;
        String scan = sink.filter;
        ArrayList<CategoryItem> imeis = new ArrayList<>(scan == null ? sink.entries : sink.entriesFor(scan));
        String runningText = exportState.report.toString();
        String clipboardText = exportState.label;
        ViewFactory provider = new ViewFactory(activity);
        ReportBlock block = new ReportBlock(0);
        block.title = scan;
        block.items = imeis;
        block.fallbackText = runningText != null ? runningText : "";
        block.sourceText = clipboardText != null ? clipboardText : "";
        block.provider = provider;
        return block;
    }

    public String resolveFolderName(String uriString) {
        String name = null;
        try {
            name = SafDocuments.queryDisplayName(activity.getContentResolver(), Uri.parse(uriString));
        } catch (Exception ignored) {
        }
        return name != null ? name : getString(R.string.dyn_folder_selected_generic);
    }

    public void warnIfLarge(ReportBlock data) {
        reportBusy = true;
        if (((ArrayList) data.items).size() > 1000) {
            String message = getString(R.string.dyn_toast_preparing_report);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
