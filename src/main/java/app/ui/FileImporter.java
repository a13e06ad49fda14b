package app.ui;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import com.alnoren.checker.R;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FileImporter {

    public static final AtomicBoolean importRunning = new AtomicBoolean(false);
    public static final AtomicBoolean importing = importRunning;
    
    public static final String[] SUPPORTED_MIME_TYPES = {
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xlsx
        "application/vnd.ms-excel",                                         // .xls
        "application/octet-stream",
        "text/html",                                                        // .html
        "text/plain"
    };
    
    public static String resolveFileName(Activity activity, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // fall back to the URI's last path segment
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String lastPathSegment = uri.getLastPathSegment();
        return lastPathSegment != null ? lastPathSegment : activity.getString(R.string.dyn_label_file_fallback);
    }

    public static String joinLines(Collection<String> lines) {
        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            builder.append(line).append('\n');
        }
        return builder.toString().trim();
    }

    public static void startImport(Activity activity, Uri uri, EditText inputImei) {
        boolean isContentUri = uri != null && "content".equalsIgnoreCase(uri.getScheme());
        if (!isContentUri) {
            Toast.makeText(activity, activity.getString(R.string.share_unsupported_source), Toast.LENGTH_LONG).show();
            return;
        }
        if (!importRunning.compareAndSet(false, true)) {
            return;
        }
        Toast.makeText(activity, activity.getString(R.string.toast_reading_imei_file), Toast.LENGTH_SHORT).show();
        new Thread(new CheckScreenTask(activity, uri, inputImei, 8)).start();
    }
}
