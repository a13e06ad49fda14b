/*
 * Drives the home screen's file import under Robolectric, serving in-memory text at content URIs
 * through the shadow content resolver. Files arrive either as the result of the open-document
 * picker that the Import button starts, or as a share intent that starts MainActivity. The import
 * completes later, so each test polls with waitFor for the IMEI box, the latest toast or
 * FileImporter.importRunning. It also waits for that flag to clear before starting another import.
 */
package com.alnoren.checker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.alnoren.checker.feature.home.MainActivity;

import app.ui.FileImporter;
import app.ui.PrefsStore;

/** Import IMEIs from a file: the home screen's Import button (open document → 1001) and files shared to the app. */
@RunWith(RobolectricTestRunner.class)
public class ImportScreenTest {
    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test, storing the id pair 7 and null that MainActivity then starts
        // with.
        PrefsStore.saveIds(app, 7, null);
    }

    private Uri serve(String name, String content) {
        Uri uri = Uri.parse("content://com.example.files/" + name);
        // Registers the bytes as the stream the shadow resolver returns for this URI.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        return uri;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 seconds. Each round runs pending main-thread work so
        // results posted by the import show up, and the final assert fails the test on timeout.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void importButtonPicksAFileAndFillsTheBox() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnMainImportExcel).performClick();
        // Captures the picker intent so that later results can be delivered as its answer.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertArrayEquals(FileImporter.SUPPORTED_MIME_TYPES, picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        Uri file = serve("list.csv", "imei\n356938035643809\n490154203237518\n");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        EditText box = activity.findViewById(R.id.etMainImei);
        waitFor(() -> box.getText().length() > 0);
        // The header line imei has no 15-digit run, so only the two numbers remain, joined by a
        // newline, and the toast counts 2.
        assertEquals("356938035643809\n490154203237518", box.getText().toString());
        assertEquals(app.getString(R.string.toast_imei_imported_count, 2), ShadowToast.getTextOfLatestToast());
        // Waits for the first import to end before delivering another result.
        waitFor(() -> !FileImporter.importRunning.get());

        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(serve("empty.txt", "nothing")));
        waitFor(() -> app.getString(R.string.toast_imei_import_none_found).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !FileImporter.importRunning.get());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/list.csv")));
        assertEquals(app.getString(R.string.share_unsupported_source), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filesSharedToTheAppFillTheBox() throws Exception {
        ArrayList<Uri> files = new ArrayList<>();
        files.add(serve("a.html", "<table><tr><td>356938035643809</td></tr></table>"));
        files.add(serve("b.txt", "490154203237518 356938035643809"));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        EditText box = activity.findViewById(R.id.etMainImei);
        waitFor(() -> box.getText().length() > 0);
        // a.html gives 356938035643809 and b.txt adds 490154203237518 plus a repeat of the first,
        // so the box holds two entries in first-seen order.
        assertEquals("356938035643809\n490154203237518", box.getText().toString());
        assertEquals(app.getString(R.string.toast_imei_imported_count, 2), ShadowToast.getTextOfLatestToast());
    }
}
