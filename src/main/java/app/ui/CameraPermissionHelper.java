/*
 * Starts the scanner screen from the main activity once camera permission is granted, and explains
 * a denied permission to the user. startScan stores the scan mode and service id in fields, then
 * either requests the permission or calls launchScanner directly; launchScanner reads those same
 * fields. The held activity must be a MainActivity, because every method casts it and would throw
 * ClassCastException otherwise.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;
import com.alnoren.checker.feature.scanner.ScannerActivity;

public final class CameraPermissionHelper {

    public boolean singleScan;
    public Object activity;
    public String serviceId;

    public CameraPermissionHelper(Object activity) {
        this.activity = activity;
    }

    public final void prompt(String serviceIdInput, boolean singleScanInput) {
        startScan(serviceIdInput, singleScanInput);
    }

    public final void startScan(String serviceIdInput, boolean singleScanInput) {
        this.singleScan = singleScanInput;
        // A null id is stored as an empty string, so launchScanner can call isEmpty on it without
        // a null check.
        this.serviceId = serviceIdInput == null ? "" : serviceIdInput;
        MainActivity host = (MainActivity) activity;
        if (host.checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            // Request code 2004 marks the permission request. The mode and id have already been
            // stored, so they remain available after the permission result.
            host.requestPermissions(new String[]{"android.permission.CAMERA"}, 2004);
            return;
        }
        launchScanner(singleScan);
    }

    public final void launchScanner(boolean single) {
        Activity host;
        Intent intent = new Intent(host = (MainActivity) activity, ScannerActivity.class);
        if (single) intent.putExtra("SCAN_SINGLE", true);
        // The service id is sent only for a single scan with a non-empty id; a batch scan never
        // carries one.
        if (single && !serviceId.isEmpty()) intent.putExtra("SCAN_SERVICE_ID", serviceId);
        // The request code tells the two modes apart in the result: 2005 for a single scan, 2003
        // otherwise.
        host.startActivityForResult(intent, single ? 2005 : 2003);
        if (UiHelper.shouldAnimate(host))
            host.overridePendingTransition(R.anim.screen_enter, R.anim.screen_exit);
    }

    public final void showPermissionError(int explainResId, int settingsResId) {
        MainActivity host = (MainActivity) activity;
        // When the system says a rationale should be shown, a toast explains it. Otherwise a
        // dialog offers to open the app settings.
        if (host.shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
            Toast.makeText(host, host.getString(explainResId), Toast.LENGTH_LONG).show();
        } else {
            // No dialog is built for a finishing activity, since it could not be attached to a
            // window.
            if (host.isFinishing()) return;
            new AlertDialog.Builder(host)
                    .setMessage(host.getString(settingsResId))
                    .setPositiveButton(host.getString(R.string.perm_open_settings), new AppSettingsClickListener(this, 0))
                    .setNegativeButton(host.getString(R.string.btn_cancel), null).show();
        }
    }
}
