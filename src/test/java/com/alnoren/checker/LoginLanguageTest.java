package com.alnoren.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.alnoren.checker.feature.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ui.LocaleHelper;
import app.ui.PrefsStore;

/**
 * Drawer → language: single-choice dialog, the choice stored for LocaleHelper, the activity recreated.
 * The hidden prefs names, keys and language codes are all empty here, so the language shares one stored value
 * with the user id, and both codes are "".
 */
@RunWith(RobolectricTestRunner.class)
public class LoginLanguageTest {
    final Context app = RuntimeEnvironment.getApplication();

    /** Records the recreate call: Robolectric would resume the new screen even after its sign-in check finished it. */
    public static class RecordingMainActivity extends MainActivity {
        int recreated;

        @Override
        public void recreate() {
            recreated++;
        }
    }

    RecordingMainActivity openLanguageDialog() {
        PrefsStore.putRawValue(app, "u1");
        PrefsStore.saveIds(app, 40, 40);
        RecordingMainActivity activity = Robolectric.buildActivity(RecordingMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    AlertDialog clickLanguage(MainActivity activity) {
        activity.findViewById(R.id.btnDrawerLanguage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_choose_language_title), shadowOf(dialog).getTitle().toString());
        assertEquals(2, dialog.getListView().getCount());
        return dialog;
    }

    @Test
    public void choosingAnotherLanguageStoresItAndRecreates() {
        RecordingMainActivity activity = openLanguageDialog();
        // onCreate's pending-service replay cleared the shared file: store a value that differs from the codes.
        PrefsStore.putRawValue(app, "u1");
        assertEquals("u1", LocaleHelper.getSavedLanguage(activity));

        AlertDialog dialog = clickLanguage(activity);
        shadowOf(dialog).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(LocaleHelper.OTHER_LANGUAGE, LocaleHelper.getSavedLanguage(activity));
        assertEquals(LocaleHelper.OTHER_LANGUAGE, LocaleHelper.currentLanguage);
        assertEquals(1, activity.recreated);
    }

    @Test
    public void choosingTheStoredLanguageKeepsTheScreen() {
        RecordingMainActivity activity = openLanguageDialog();
        assertEquals(LocaleHelper.DEFAULT_LANGUAGE, LocaleHelper.getSavedLanguage(activity));

        AlertDialog dialog = clickLanguage(activity);
        shadowOf(dialog).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(0, activity.recreated);
    }
}
