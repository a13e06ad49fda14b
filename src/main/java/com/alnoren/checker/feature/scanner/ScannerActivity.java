/*
 * Camera screen that reads IMEI numbers from the rear camera preview. onResume opens and
 * configures the camera and installs this activity as the frame callback; onPause and onDestroy
 * release it again. A frame starts a DecodeTask on its own thread only when no decode is running,
 * no live check or stop is pending, no result was sent and 1.5 seconds have passed since
 * lastDecodeTime. In the default mode the numbers in scannedNumbers go back as one newline-joined
 * SCAN_RESULT extra; with the SCAN_SINGLE extra the screen is in live-check mode, shows the chosen
 * service and its price as a hint and lists results per IMEI.
 */
package com.alnoren.checker.feature.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnoren.checker.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.CameraPreview;
import app.ui.DecodeTask;
import app.ui.LocaleHelper;
import app.ui.ReaderConfig;
import app.ui.ScannerTextTask;
import app.ui.ServiceParams;
import app.ui.Size;
import app.ui.UiHelper;

public class ScannerActivity extends Activity implements Camera.PreviewCallback {

    /**
     * Equal to Activity.RESULT_CANCELED, which is 0; sent without data when the user cancels.
     */
    public static final int resultNone = 0;

    public final ReaderConfig decodeLock = new ReaderConfig();

    /**
     * Non-null only between a successful open in onResume and releaseCamera.
     */
    public Camera camera;
    public TextView scannedListView;
    public TextView countView;
    public FrameLayout previewContainer;
    /**
     * Set before a decode thread starts; onPreviewFrame ignores frames while it is true.
     */
    public boolean decoding = false;
    public long lastDecodeTime = 0L;

    /**
     * Stay 0 until a preview size is chosen; onPreviewFrame ignores frames while previewWidth is
     * 0.
     */
    public int previewWidth = 0;
    public int previewHeight = 0;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayList<String> scannedNumbers = new ArrayList<>();

    // Single / live-check mode (request 2005): each IMEI is returned at once, or checked online with `service`
    public boolean liveCheckMode = false;
    public boolean resultSent = false;
    public ServiceParams service;
    public TextView hintView;
    public CharSequence hintText = "";
    public final ScannerTextTask clearHintTask = new ScannerTextTask(this, 0);
    public final LinkedHashSet<String> seenNumbers = new LinkedHashSet<>();
    /**
     * Keyed by IMEI in insertion order; addScannedEntry moves an updated IMEI to the end, so the
     * order follows the latest update.
     */
    public final LinkedHashMap<String, CharSequence> liveEntries = new LinkedHashMap<>();
    public boolean hasScans = false;
    /**
     * A single thread, so submitted tasks run one after another in order; shut down in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * liveRunning, stopRequested and resultSent each make onPreviewFrame drop frames.
     */
    public boolean liveRunning = false;
    public boolean stopRequested = false;
    public boolean priceLoaded = false;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_scanner);
        UiHelper.applyWindowInsets(getWindow().getDecorView());

        previewContainer = findViewById(R.id.camera_preview);
        scannedListView = findViewById(R.id.tvScannedList);
        countView = findViewById(R.id.tvCount);
        hintView = findViewById(R.id.tvHint);

        // A service is loaded only in live-check mode and only for a non-empty SCAN_SERVICE_ID, so
        // service can stay null and refreshUi then shows an empty hint.
        liveCheckMode = getIntent().getBooleanExtra("SCAN_SINGLE", false);
        String serviceId = getIntent().getStringExtra("SCAN_SERVICE_ID");
        if (liveCheckMode && serviceId != null && !serviceId.isEmpty()) {
            service = UiHelper.refreshService(this, serviceId);
        }
        if (liveCheckMode) {
            hintView.setVisibility(View.VISIBLE);
            refreshUi();
        }

        // Without a camera the activity finishes here; onResume checks isFinishing, so it never
        // tries to open one.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            showToast(getString(R.string.scanner_no_camera));
            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Opens only when no camera is held, so a repeated onResume never opens a second one.
        if (camera == null && !isFinishing()) {
            try {
                // Camera.open() returns null on devices without a rear camera; the next call then
                // throws and the catch shows the failure toast and finishes.
                camera = Camera.open();
                Camera.Parameters params = camera.getParameters();

                // Continuous picture focus is preferred, auto focus is the fallback, and otherwise
                // the default focus mode is kept.
                List<String> focusModes = params.getSupportedFocusModes();
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                // Pick the preview size closest to 1280x720
                Camera.Size bestSize = null;
                int targetW = 1280;
                int targetH = 720;
                int minDiff = Integer.MAX_VALUE;
                // The score is the sum of width and height differences: 1280x720 scores 0, 960x540
                // scores 500 and 1920x1080 scores 1000, so 960x540 beats 1920x1080. On a tie the
                // size listed first stays, since only a strictly smaller score replaces it.
                for (Camera.Size s : params.getSupportedPreviewSizes()) {
                    int diff = Math.abs(s.width - targetW) + Math.abs(s.height - targetH);
                    if (diff < minDiff) {
                        minDiff = diff;
                        bestSize = s;
                    }
                }
                if (bestSize != null) {
                    params.setPreviewSize(bestSize.width, bestSize.height);
                    previewWidth = bestSize.width;
                    previewHeight = bestSize.height;
                }

                // NV21 is the layout of the frame bytes handed to DecodeTask together with
                // previewWidth and previewHeight.
                params.setPreviewFormat(ImageFormat.NV21);
                camera.setParameters(params);

                // Rotates only the on-screen preview for portrait; the bytes passed to
                // onPreviewFrame keep the sensor orientation.
                camera.setDisplayOrientation(90);

                // Old preview views are removed first so only one CameraPreview is attached.
                previewContainer.removeAllViews();
                CameraPreview preview = new CameraPreview(this, camera);
                previewContainer.addView(preview);

                // The callback is set last, once parameters and the preview view are in place.
                camera.setPreviewCallback(this);
            } catch (Exception e) {
                showToast(getString(R.string.scanner_camera_open_failed));
                finish();
            }
        }
    }

    /**
     * The field is cleared before cleanup, so a second call returns at once and onResume can open
     * a fresh camera. Removing the callback first stops frames reaching onPreviewFrame, and each
     * step has its own try so a failure while stopping the preview still lets release run.
     */
    public final void releaseCamera() {
        if (camera == null) return;
        Camera c = camera;
        camera = null;
        try {
            c.setPreviewCallback(null);
            c.stopPreview();
        } catch (Exception ignored) {
        }
        if (previewContainer != null) {
            previewContainer.removeAllViews();
        }
        try {
            c.release();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        releaseCamera();
        // Drops a pending clearHintTask so it does not run after the screen is gone;
        // executor.shutdown lets submitted tasks finish but accepts no new ones.
        mainHandler.removeCallbacks(clearHintTask);
        executor.shutdown();
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        if (decoding || liveRunning || stopRequested || resultSent) return;
        if (previewWidth == 0) return;
        // Limits decode starts to one per 1.5 seconds after lastDecodeTime.
        if (System.currentTimeMillis() - lastDecodeTime < 1500) return;

        // Set before the thread starts, so the following frames return at the first check.
        decoding = true;
        new Thread(new DecodeTask(this, data, previewWidth, previewHeight)).start();
    }

    // Shows the service and its price as the standing hint of the live-check mode.
    public final void refreshUi() {
        hintText = "";
        if (service != null) {
            Size price = UiHelper.resolveSize(service.headers,
                    service.timeoutMillis != null ? service.timeoutMillis : 0,
                    service.maxAgeSeconds != null ? service.maxAgeSeconds : 0);
            // A gold price (height) wins over a silver one (width): with height 0 and width 150
            // the hint shows 150 with the silver label, and with both 0 it shows the free label.
            int amount = price.height > 0 ? price.height : price.width;
            // The description is used unless it is null or empty, in which case the title is used.
            String name = service.description != null && !service.description.isEmpty() ? service.description : service.title;
            hintText = name + "\n" + (amount > 0
                    ? UiHelper.formatCount(amount) + " " + getString(price.height > 0 ? R.string.currency_gold : R.string.currency_silver)
                    : getString(R.string.scanner_live_price_free));
        }
        if (hintView != null) {
            // Any pending clearHintTask is cancelled before the new hint is set.
            mainHandler.removeCallbacks(clearHintTask);
            hintView.setText(hintText);
        }
    }

    // One row per IMEI in the live list, newest first; muted rows (checking, failed, earlier results) are greyed.
    public final void addScannedEntry(String imei, CharSequence text, boolean muted) {
        CharSequence row = text;
        if (muted) {
            SpannableString s = new SpannableString(text);
            s.setSpan(new ForegroundColorSpan(UiHelper.mutedTextColor), 0, s.length(), 0);
            row = s;
        }
        // Removing before putting moves an existing IMEI to the end of the LinkedHashMap, where a
        // plain put would keep its old place. Example: A, B, then A again gives B, A, shown as A
        // above B.
        liveEntries.remove(imei);
        liveEntries.put(imei, row);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        ArrayList<CharSequence> rows = new ArrayList<>(liveEntries.values());
        // Rows are joined from last to first with a blank line between them, and the whole list is
        // rebuilt on every call.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (sb.length() > 0) sb.append("\n\n");
            sb.append(rows.get(i));
        }
        scannedListView.setText(sb);
    }

    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void onCancelClick(View view) {
        setResult(resultNone);
        finish();
        if (UiHelper.shouldAnimateTransition(this)) {
            overridePendingTransition(R.anim.screen_pop_enter, R.anim.screen_pop_exit);
        }
    }

    public void onDoneClick(View view) {
        // In live-check mode, Done returns RESULT_OK without a data Intent once hasScans is set;
        // otherwise it falls through to the batch path.
        if (liveCheckMode && hasScans) {
            setResult(Activity.RESULT_OK);
            finish();
            if (UiHelper.shouldAnimateTransition(this)) {
                overridePendingTransition(R.anim.screen_pop_enter, R.anim.screen_pop_exit);
            }
            return;
        }
        // The batch path needs at least one number; the toast leaves the screen open.
        if (scannedNumbers.isEmpty()) {
            showToast(getString(R.string.scanner_no_numbers_scanned));
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < scannedNumbers.size(); i++) {
            if (i > 0) sb.append('\n');
            sb.append(scannedNumbers.get(i));
        }
        Intent resultIntent = new Intent();
        // Numbers are joined in scan order with single newlines and no trailing newline: 111 and
        // 222 become "111\n222".
        resultIntent.putExtra("SCAN_RESULT", sb.toString());
        setResult(Activity.RESULT_OK, resultIntent);

        finish();
        // Called right after finish so the closing uses the pop animations.
        if (UiHelper.shouldAnimateTransition(this)) {
            overridePendingTransition(R.anim.screen_pop_enter, R.anim.screen_pop_exit);
        }
    }
}
