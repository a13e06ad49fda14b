package app.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alnoren.checker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReportExporter  {

    public static final String keyPrimary;

 static {
        byte[] enc = {};
        byte[] iv = {};
  keyPrimary = Decryptor.fogger.decrypt(enc, iv);

   }

    public static final String keySecondary;

  static {
        byte[] enc = {};
        byte[] iv = {};
  keySecondary = Decryptor.fogger.decrypt(enc, iv);

   }

    public static final String keyTertiary;

  static {
        byte[] enc = {};
        byte[] iv = {};
  keyTertiary = Decryptor.fogger.decrypt(enc, iv);

   }

    public static final String keyQuaternary;

  static {
        byte[] enc = {};
        byte[] iv = {};
  keyQuaternary = Decryptor.fogger.decrypt(enc, iv);

   }

    public final Activity activity;
    public final ServiceConfig reportRepository;
    public final CheckLog reportRequest;
    public final ResultMarker session;
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean reportBusy = false;

    public ReportExporter(Activity activity,
                   ServiceConfig reportRepository,
                   CheckLog reportRequest,
                   ResultMarker session) {
        this.activity = activity;
        this.reportRepository = reportRepository;
        this.reportRequest = reportRequest;
        this.session = session;
    }

    public final String getStringFormatted(int resId, Object... formatArgs) {
        try {
            return activity != null ? activity.getString(resId, formatArgs) : "";
        } catch (Throwable e) {
            return "";
        }
    }

    public final void onExportFinished(String message) {
        reportRequest.activeExport = null;
        reportRequest.exporting = false;
        CheckerHost host = (CheckerHost) session;
        host.setExportProgress(null);
        if (host.isAttached() && message != null && !message.isEmpty()) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    public final void exportFromIntent(Intent data, boolean isExcel) {
        if (data == null || data.getData() == null || !((CheckerHost) session).isAttached()) return;
        if (reportBusy) {
            String busy = getStringRes( R.string.dyn_toast_report_busy);
            Toast.makeText(activity, busy, Toast.LENGTH_LONG).show();
            return;
        }

        final Uri uri = data.getData();
        final ImeiReport req = buildExportRequest();
        final ItemLabels excelStrings;

        if (isExcel) {
            excelStrings = new ItemLabels(
                    getStringRes( R.string.xlsx_sheet_name),
                    getStringRes( R.string.xlsx_title),
                    getStringRes( R.string.xlsx_total_label),
                    getStringRes( R.string.xlsx_mentioned_template),
                    getStringRes( R.string.xlsx_summary_title),
                    getStringRes( R.string.xlsx_col_count),
                    getStringRes( R.string.xlsx_col_classification),
                    getStringRes( R.string.xlsx_col_explanation),
                    getStringRes( R.string.xlsx_group_ordinals)
                            .split(Decryptor.fogger.decrypt(new byte[]{12, -5}, new byte[]{})),
                    getStringRes( R.string.xlsx_group_numbered_template),
                    getStringRes( R.string.xlsx_models_title),
                    getStringRes( R.string.xlsx_col_group),
                    getStringRes( R.string.xlsx_col_region),
                    getStringRes( R.string.xlsx_col_memory),
                    getStringRes( R.string.xlsx_col_color),
                    getStringRes( R.string.xlsx_total_row_label),
                    Decryptor.fogger.decrypt(new byte[0], new byte[]{})
            );
        } else {
            excelStrings = null;
        }
        final String openFailMsg = getStringRes( R.string.dyn_error_could_not_open_file);
        final String tooLargeMsg = getStringRes( R.string.dyn_error_report_too_large);
        final String writeFailMsg = getStringRes( R.string.dyn_error_file_write_failed);

        warnIfLarge(req);

        ExportTask task = new ExportTask(this, uri, isExcel, req, excelStrings,
                tooLargeMsg, openFailMsg, writeFailMsg);
        executor.execute(task);
    }

    public final ImeiReport buildExportRequest() {
        final String selectedTab = reportRequest.stateHolder.label;
        final ArrayList source =
                selectedTab == null ? reportRequest.stateHolder.items : reportRequest.stateHolder.filterItems(selectedTab);

                ArrayList itemsCopy = new ArrayList<>(source);

                String runningLogText = reportRequest.log.toString();
                String runningStatusText = reportRequest.message;

                ViewFactory liveClassifier =
                        new ViewFactory(activity);

                ImeiReport exportReportRequest = new ImeiReport(0);
                exportReportRequest.text = selectedTab;
                exportReportRequest.entries = itemsCopy;
                exportReportRequest.fallback = runningLogText != null ? runningLogText : "";
                exportReportRequest.summary = runningStatusText != null ? runningStatusText : "";
                exportReportRequest.details = liveClassifier;

                return exportReportRequest;
    }

    public final String resolveDisplayName(String folderUriStr) {
        String name = null;
        try {
            ContentResolver resolver = activity.getContentResolver();
            Uri u = Uri.parse(folderUriStr);
            name = DocumentFiles.readDisplayName(resolver, u);
        } catch (Exception ignored) { }
        return (name != null) ? name
                : getStringRes( R.string.dyn_folder_selected_generic);
    }

    public final void warnIfLarge(ImeiReport req) {
        reportBusy = true;
        if (((List) req.entries).size() > 1000) {
            String info = getStringRes( R.string.dyn_toast_preparing_report);
            Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
        }
    }

    public final String getStringRes( int resId) {
        try {
            return activity != null ? activity.getString(resId) : "";
        } catch (Throwable e) {
            return "";
        }
    }
}
