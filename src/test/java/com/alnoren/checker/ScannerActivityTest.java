/*
 * Robolectric tests of ScannerActivity on a fake back camera. openScanner declares the camera
 * feature and registers camera 0 as back-facing before building the activity, whose camera field
 * frame then uses. frame turns a code into an NV21 preview frame with ScannerEngineTest.nv21, at
 * the activity's own preview size, feeds it to the preview callback and waits on the decoding flag
 * while idling the main looper. The tests cover listing one IMEI once, refusing a code of the
 * wrong length, and what done and cancel return.
 */
package com.alnoren.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.alnoren.checker.feature.scanner.ScannerActivity;
import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** The scan screen: camera frames through ShadowCamera, decoded on DecodeTask's thread, listed on the UI thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScannerActivityTest {
    /**
     * Shares the engine test's 15-digit IMEI so both suites decode the same number.
     */
    static final String IMEI = ScannerEngineTest.IMEI;
    ScannerActivity activity;

    @Before
    public void openScanner() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
    }

    /** Sends one preview frame through the camera and waits for DecodeTask's result on the UI thread. */
    void frame(BarcodeFormat format, String text) throws Exception {
        // Resetting lastDecodeTime keeps the previous frame's timing from carrying into this one.
        activity.lastDecodeTime = 0L;
        shadowOf(activity.camera).invokePreviewCallback(
                ScannerEngineTest.nv21(format, text, activity.previewWidth, activity.previewHeight));
        // Waits up to 500 times 10 ms, about 5 seconds, idling the main looper so the result
        // posted to the UI thread is applied before the test reads the views.
        for (int i = 0; i < 500 && activity.decoding; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedImeiIsListedOnceAndReturnedByDone() throws Exception {
        // The preview width is 640 here, and frame builds its image at this size.
        assertEquals(640, activity.previewWidth);
        frame(BarcodeFormat.CODE_128, IMEI);
        // The same IMEI read again as a QR code leaves a single entry and count 1, and shows the
        // duplicate toast.
        frame(BarcodeFormat.QR_CODE, IMEI);
        assertEquals("1. " + IMEI + "\n", text(R.id.tvScannedList));
        assertEquals(activity.getString(R.string.scanner_scanned_count_template, "1"), text(R.id.tvCount));
        assertEquals(activity.getString(R.string.scanner_duplicate), ShadowToast.getTextOfLatestToast());

        // Done finishes with RESULT_OK and the IMEI under SCAN_RESULT.
        activity.findViewById(R.id.btnScanDone).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(IMEI, shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void wrongLengthCodeIsRefused() throws Exception {
        // ITF here carries 14 digits, one short of an IMEI; the toast names 14 and nothing is
        // listed.
        frame(BarcodeFormat.ITF, "49015420323751");
        assertEquals(activity.getString(R.string.scanner_wrong_length_template, "14"), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.tvScannedList));
    }

    @Test
    public void doneWithNothingScannedStaysAndCancelReturnsNothing() {
        // Done with an empty list only shows a toast and keeps the screen open; cancel then
        // finishes with RESULT_CANCELED and no result intent.
        activity.findViewById(R.id.btnScanDone).performClick();
        assertEquals(activity.getString(R.string.scanner_no_numbers_scanned), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btnScanCancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
