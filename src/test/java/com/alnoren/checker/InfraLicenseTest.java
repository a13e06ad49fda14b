package com.alnoren.checker;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ui.ExpiryUtils;
import app.ui.LicenseState;
import app.ui.Mode;
import app.ui.PrefsStore;
import app.ui.Status;

/**
 * LicenseState.load over the stored account state. The hidden prefs keys are all empty here, so the stored
 * days value is the one value every key reads (PrefsStore.putRawValue stores it as sign-in does).
 * A plain Application hosts it: the licence rules don't need the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InfraLicenseTest {
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void daysLeftGiveActive() {
        PrefsStore.putRawValue(app, "5");
        LicenseState state = LicenseState.load(app);
        assertEquals(Mode.FIRST, state.mode);
        assertEquals(5, state.remainingDays);
        assertEquals(Status.EXPIRING_SOON, ExpiryUtils.statusFor(state.mode, state.remainingDays));
    }

    @Test
    public void aFewDaysPastGiveGrace() {
        PrefsStore.putRawValue(app, "-3");
        LicenseState state = LicenseState.load(app);
        assertEquals(Mode.SECOND, state.mode);
        assertEquals(5, state.remainingDays);
    }

    @Test
    public void longPastOrNothingStoredIsExpired() {
        PrefsStore.putRawValue(app, "-30");
        assertEquals(Mode.THIRD, LicenseState.load(app).mode);
        app.getSharedPreferences(PrefsStore.prefsName, 0).edit().clear().commit();
        LicenseState none = LicenseState.load(app);
        assertEquals(Mode.THIRD, none.mode);
        assertEquals(Status.LOCKED, ExpiryUtils.statusFor(none.mode, none.remainingDays));
    }
}
