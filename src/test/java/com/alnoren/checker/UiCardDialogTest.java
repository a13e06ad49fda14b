/*
 * Robolectric tests of when CardDialog's confirm button is usable. chargeDialog builds a charge
 * card with a total row and an error line, applies the too-low flag through setBusy and the
 * refresh flag through locked, calls updatePositiveState, then attaches the confirm action and
 * shows it. Across the two tests all four flag combinations are checked: the button is enabled
 * only with both flags off, and the error line is visible only when the balance is too low and no
 * refresh is running.
 */
package com.alnoren.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.ui.CardDialog;

/** The charge dialog's confirm button: held while the balance is refreshed (locked) or too low (setBusy). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UiCardDialogTest {

    private CardDialog chargeDialog(Activity activity, boolean insufficient, boolean locked, Runnable onConfirm) {
        CardDialog dialog = CardDialog.createCard(R.drawable.ic_el_coin_gold, 0, activity, "charge");
        dialog.addRow("total", "30", true, R.drawable.ic_el_coin_gold);
        dialog.addError("insufficient");
        dialog.setBusy(insufficient);
        dialog.locked = locked;
        // Setting the flags alone is not shown to refresh the views, so the tests call this after
        // every change.
        dialog.updatePositiveState();
        dialog.setPositiveButton("ok", R.drawable.ic_el_check, onConfirm::run);
        dialog.show();
        return dialog;
    }

    @Test
    public void lockedUntilTheBalanceIsRefreshedThenConfirmRuns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda count confirm runs.
        int[] confirmed = {0};
        CardDialog dialog = chargeDialog(activity, false, true, () -> confirmed[0]++);
        android.app.Dialog shown = dialog.dialog;
        assertTrue(shown.isShowing());
        assertFalse(dialog.positiveButton.isEnabled());
        assertEquals(View.GONE, dialog.messageView.getVisibility());

        // the refreshed balance is enough
        dialog.setBusy(false);
        dialog.locked = false;
        dialog.updatePositiveState();
        assertTrue(dialog.positiveButton.isEnabled());
        // After the main looper runs, the click has called onConfirm once and dismissed the
        // dialog.
        dialog.positiveButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, confirmed[0]);
        assertFalse(shown.isShowing());
    }

    @Test
    public void tooLowBalanceShowsTheErrorAndKeepsConfirmOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] confirmed = {0};
        CardDialog dialog = chargeDialog(activity, true, false, () -> confirmed[0]++);
        assertFalse(dialog.positiveButton.isEnabled());
        assertEquals(View.VISIBLE, dialog.messageView.getVisibility());
        // while a refresh runs the error line waits
        dialog.locked = true;
        dialog.updatePositiveState();
        assertEquals(View.GONE, dialog.messageView.getVisibility());
        assertFalse(dialog.positiveButton.isEnabled());
        assertEquals(0, confirmed[0]);
    }
}
