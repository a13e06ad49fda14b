/*
 * Covers drawer actions of a signed-in user on MainActivity with no reachable server, reusing
 * LoginScreenTest's await and texts helpers. signedIn stores a raw value and an id pair before
 * building the activity, and openAccount then opens the account screen from the drawer. Requests
 * that need the server end on their error paths. The tests therefore wait for the error-path text,
 * such as the unknown e-mail state or the stale plans note, rather than for data.
 */
package com.alnoren.checker;

import static com.alnoren.checker.LoginScreenTest.await;
import static com.alnoren.checker.LoginScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alnoren.checker.feature.home.MainActivity;
import com.alnoren.checker.feature.login.LoginActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.CheckPrefs;
import app.ui.PrefsStore;
import app.ui.UiHelper;

/** Drawer jobs of a signed-in user: account screen, logout, support dialog. */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountTest {
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Stores the raw value u1 and the balance as both ids, then builds MainActivity and idles the
     * main looper so that work posted during start has run.
     */
    MainActivity signedIn(int balance) {
        PrefsStore.putRawValue(app, "u1");
        PrefsStore.saveIds(app, balance, balance);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    MainActivity openAccount(int balance) {
        MainActivity activity = signedIn(balance);
        activity.findViewById(R.id.btnDrawerAccount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null here means the drawer click did not open the account screen.
        assertNotNull("account screen shown", activity.findViewById(R.id.tvAccGold));
        return activity;
    }

    @Test
    public void accountScreenShowsCreditAndEmailStateWithoutServer() throws Exception {
        MainActivity activity = openAccount(40);
        TextView gold = activity.findViewById(R.id.tvAccGold);
        TextView silver = activity.findViewById(R.id.tvAccSilver);
        // The expected texts are built from the same CheckPrefs values and UiHelper.formatAmount,
        // so the test checks how the template is filled, not a fixed amount.
        assertEquals(app.getString(R.string.gold_credit_template, UiHelper.formatAmount(CheckPrefs.readIntCounter(app))), gold.getText().toString());
        assertEquals(app.getString(R.string.silver_credit_template, UiHelper.formatAmount(CheckPrefs.readIntValue(app))), silver.getText().toString());
        TextView emailState = activity.findViewById(R.id.tvAccEmailState);
        // the e-mail state request has no server: its error path says "unknown"
        await(() -> app.getString(R.string.email_state_unknown).equals(emailState.getText().toString()));
    }

    @Test
    public void renewCardWithoutServerShowsStaleNote() throws Exception {
        MainActivity activity = openAccount(40);
        activity.findViewById(R.id.btnRenew).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertTrue(texts(card.getWindow().getDecorView(), new ArrayList<>()).contains(app.getString(R.string.renew_dialog_title)));
        // The plans request fails without a server, so the stale-plans note appears later while
        // the card stays open.
        await(() -> texts(card.getWindow().getDecorView(), new ArrayList<>()).contains(app.getString(R.string.renew_plans_stale_note)));
        assertTrue(card.isShowing());
    }

    @Test
    public void logoutConfirmClearsSessionAndOpensSignIn() {
        MainActivity activity = signedIn(5);
        activity.findViewById(R.id.btnDrawerLogout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirm click posted before the stored state and the started activity are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PrefsStore.hasStoredId(app));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void supportDialogCopiesTelegramLinkAndCloses() {
        MainActivity activity = signedIn(5);
        activity.findViewById(R.id.btnDrawerSupport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnCopyTelegram).performClick();
        // The copy button dismisses the dialog and shows the copied toast at once, with no idle
        // needed.
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.toast_telegram_copied), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the presence of a clip is checked, not its text.
        assertTrue(clipboard.hasPrimaryClip());
    }
}
