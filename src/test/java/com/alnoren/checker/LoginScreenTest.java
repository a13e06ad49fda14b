/*
 * Drives LoginActivity under Robolectric with no reachable server, so every request it sends ends
 * on its error path. Server answers are simulated by running LoginResultTask or
 * PasswordResetHandler directly with hand-built results, and LoginCheckTask is run to store what a
 * remembered sign-in leaves. The tests read and set the activity's fields (failedAttempts,
 * countDownTimer, the inputs) and use await to let background work finish and run its main-thread
 * posts. texts, edits and firstEdit walk a view tree to read dialog contents, and LoginAccountTest
 * reuses await and texts.
 */
package com.alnoren.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alnoren.checker.feature.home.MainActivity;
import com.alnoren.checker.feature.login.LoginActivity;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCountDownTimer;
import org.robolectric.shadows.ShadowToast;

import app.ui.LoginCheckTask;
import app.ui.LoginResultTask;
import app.ui.PasswordResetHandler;
import app.ui.PendingRequest;
import app.ui.PrefsStore;
import app.ui.ProfileData;
import app.ui.RemoteConfig;
import app.ui.StatusPanel;
import app.ui.UiHelper;

/** The sign-in screen: sign in, lockout back-off, forgot password, stored-session check. No server is reachable. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds and resumes the activity, then idles the main looper so that work posted during start
     * has run.
     */
    LoginActivity start() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Lets the background executor finish and runs what it posted to the main thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds. Sleeping before each idle gives the executor
        // time to post its result, which the idle then runs.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static ArrayList<String> texts(View view, ArrayList<String> out) {
        // An invisible or gone view is skipped together with its whole subtree, so only text a
        // user could see is collected.
        if (view.getVisibility() != View.VISIBLE) return out;
        // EditText is a TextView, but its content is input, so it is left out; buttons are
        // TextViews and their labels are included.
        if (view instanceof TextView && !(view instanceof EditText)) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    static EditText firstEdit(View view) {
        // Depth-first: returns the first EditText in child order, or null if the tree has none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    void signInOnce(LoginActivity activity, int failuresAfter) throws InterruptedException {
        activity.loginButton.performClick();
        // The button is disabled while an attempt runs, so waiting for it to be enabled again,
        // along with the counter, means the attempt has fully ended.
        await(() -> activity.failedAttempts == failuresAfter && activity.loginButton.isEnabled());
    }

    @Test
    public void signInWithoutServerShowsErrorAndFormStaysUsable() throws Exception {
        LoginActivity activity = start();
        activity.usernameInput.setText("alice");
        activity.passwordInput.setText("secret");
        signInOnce(activity, 1);
        assertEquals(View.VISIBLE, activity.errorText.getVisibility());
        // With no server the request fails as a connection error, which counts as one failed
        // attempt, and the form is given back.
        assertEquals(app.getString(R.string.error_connection_failed), activity.errorText.getText().toString());
        assertTrue(activity.usernameInput.isEnabled());
        assertTrue(activity.passwordInput.isEnabled());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertFalse(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void repeatedFailureLocksTheButtonWithCountdown() throws Exception {
        LoginActivity activity = start();
        activity.usernameInput.setText("alice");
        activity.passwordInput.setText("wrong");
        signInOnce(activity, 1);

        // second try after one failure: 2^1 = 2 s wait before the request goes out
        activity.loginButton.performClick();
        // The click disables the button at once and starts the back-off timer; failedAttempts
        // stays 1 because no request has gone out yet.
        assertFalse(activity.loginButton.isEnabled());
        assertEquals(1, activity.failedAttempts);
        ShadowCountDownTimer timer = Shadow.extract(activity.countDownTimer);
        assertTrue(timer.hasStarted());
        // The wait is 2^failedAttempts seconds: 2^1 = 2 s.
        assertEquals(2000L, timer.getMillisInFuture());
        timer.invokeTick(1500L);
        // With 1500 ms left, both the message and the button label show 2 seconds.
        assertEquals(app.getString(R.string.security_delay_msg, 2), activity.errorText.getText().toString());
        assertEquals(app.getString(R.string.wait_seconds_short, 2), activity.loginButton.getText().toString());

        // Finishing the timer restores the button label and sends the request, which fails and
        // raises the count to 2.
        timer.invokeFinish();
        assertEquals(app.getString(R.string.btn_login), activity.loginButton.getText().toString());
        await(() -> activity.failedAttempts == 2 && activity.loginButton.isEnabled());
        assertEquals(app.getString(R.string.error_connection_failed), activity.errorText.getText().toString());
    }

    @Test
    public void backOffDoublesAndStopsAtThirtySeconds() {
        LoginActivity activity = start();
        activity.failedAttempts = 3;
        activity.loginButton.performClick();
        // failedAttempts 3 gives 2^3 = 8 seconds.
        assertEquals(app.getString(R.string.wait_seconds_msg, UiHelper.formatSeconds(8L)), activity.errorText.getText().toString());
        assertEquals(8000L, ((ShadowCountDownTimer) Shadow.extract(activity.countDownTimer)).getMillisInFuture());

        activity.failedAttempts = 9;
        // Gives back the button that the first click disabled, as the end of its countdown would.
        activity.loginButton.setEnabled(true);
        activity.loginButton.performClick();
        // failedAttempts 9 would give 2^9 = 512 seconds, but the wait stops at 30.
        assertEquals(app.getString(R.string.wait_seconds_msg, UiHelper.formatSeconds(30L)), activity.errorText.getText().toString());
        assertEquals(30000L, ((ShadowCountDownTimer) Shadow.extract(activity.countDownTimer)).getMillisInFuture());
    }

    @Test
    public void forgotPasswordChecksEmailThenSendsCode() throws Exception {
        LoginActivity activity = start();
        activity.forgotLink.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The first EditText in the dialog is taken as the e-mail field.
        EditText email = firstEdit(dialog.getWindow().getDecorView());
        Button send = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        email.setText("not-an-email");
        send.performClick();
        // A malformed address is caught before any request: the error shows and the send button
        // stays enabled.
        assertTrue(texts(dialog.getWindow().getDecorView(), new ArrayList<>()).contains(app.getString(R.string.email_invalid)));
        assertTrue(send.isEnabled());

        email.setText("alice@example.com");
        send.performClick();
        // A valid address disables the button while the request runs.
        assertFalse(send.isEnabled());
        // the send-code request has no server: its error path shows the message and gives the button back
        await(send::isEnabled);
        assertTrue(dialog.isShowing());
        ArrayList<String> shown = texts(dialog.getWindow().getDecorView(), new ArrayList<>());
        // The shown text list goes into the failure message, so a failing run reports what was on
        // screen.
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.email_network_error)));
    }

    static ArrayList<EditText> edits(View view, ArrayList<EditText> out) {
        // Unlike texts, this does not check visibility: every EditText is collected in depth-first
        // order.
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) edits(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void resetDialogChecksCodeAndPasswordsThenSends() throws Exception {
        LoginActivity activity = start();
        AlertDialog emailDialog = new AlertDialog.Builder(activity).create();
        emailDialog.show();
        // the server's "code sent" answer to the forgot-password request opens the reset dialog
        new PasswordResetHandler(new StatusPanel(activity, ""), null, emailDialog, activity, "alice@example.com",
                new PendingRequest(activity), 1).onResult(new RemoteConfig(true, "", "", false));
        // Runs what the handler posted, so the reset dialog is showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reset = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Fields come in layout order: code, new password, confirmation, as the test fills them.
        ArrayList<EditText> fields = edits(reset.getWindow().getDecorView(), new ArrayList<>());
        Button change = reset.getButton(DialogInterface.BUTTON_POSITIVE);

        fields.get(0).setText("123");
        change.performClick();
        // A 3-character code fails the length check; 123456 passes it.
        assertTrue(texts(reset.getWindow().getDecorView(), new ArrayList<>()).contains(app.getString(R.string.email_code_invalid_length)));

        fields.get(0).setText("123456");
        fields.get(1).setText("newpass1");
        fields.get(2).setText("newpass2");
        change.performClick();
        // A valid code with differing passwords gives the mismatch error.
        assertTrue(texts(reset.getWindow().getDecorView(), new ArrayList<>()).contains(app.getString(R.string.forgot_password_mismatch)));

        fields.get(2).setText("newpass1");
        change.performClick();
        // Matching passwords send the request, which disables the button until its network error
        // comes back and leaves the dialog open.
        assertFalse(change.isEnabled());
        await(change::isEnabled);
        assertTrue(reset.isShowing());
        assertTrue(texts(reset.getWindow().getDecorView(), new ArrayList<>()).contains(app.getString(R.string.email_network_error)));
    }

    @Test
    public void acceptedSignInOpensTheHomeScreen() throws Exception {
        LoginActivity activity = start();
        // Starting from 2 failures shows that an accepted sign-in resets the counter to 0.
        activity.failedAttempts = 2;
        // the server's answer to the sign-in request: accepted, no update pending
        new LoginResultTask(activity, new ProfileData(true, "none", "s1", "", "", "", false, "", null, 200), 0).run();
        // The task runs on the test thread, and the activity finishes on its own after starting
        // the home screen.
        await(activity::isFinishing);
        assertEquals(0, activity.failedAttempts);
        assertTrue(PrefsStore.hasStoredId(app));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateAnswerBlocksWithDialog() {
        LoginActivity activity = start();
        // With the forced value, the dialog is already showing when run() returns, so no idle is
        // needed.
        new LoginResultTask(activity, new ProfileData(true, "forced", "s1", "9", "8", "", false, "", null, 200), 0).run();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_forced_update_title), shadowOf(dialog).getTitle().toString());
        // The dialog can't be cancelled, and the activity does not move on.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mustChangePasswordDialogChecksThenSendsChange() throws Exception {
        LoginActivity activity = start();
        activity.currentUsername = "alice";
        // This answer differs from the accepted one only in the seventh argument, true, which
        // brings up the must-change dialog.
        new LoginResultTask(activity, new ProfileData(true, "none", "s1", "", "", "", true, "", null, 200), 0).run();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.must_change_title), shadowOf(dialog).getTitle().toString());
        ArrayList<EditText> fields = edits(dialog.getWindow().getDecorView(), new ArrayList<>());
        Button change = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Fields in order are current password, new password and confirmation; the confirmation
        // first differs, then matches.
        fields.get(0).setText("old");
        fields.get(1).setText("newpass1");
        fields.get(2).setText("other");
        change.performClick();
        assertTrue(texts(dialog.getWindow().getDecorView(), new ArrayList<>()).contains(app.getString(R.string.forgot_password_mismatch)));

        fields.get(2).setText("newpass1");
        change.performClick();
        assertFalse(change.isEnabled());
        // The change request fails without a server, giving the button back while the dialog stays
        // open.
        await(change::isEnabled);
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView(), new ArrayList<>()).contains(app.getString(R.string.email_network_error)));
    }

    @Test
    public void rememberedSignInFillsTheFormOnNextStart() throws Exception {
        // what a successful sign-in with "remember" ticked stores (the password only encrypted, and
        // Robolectric has no Android keystore, so only the username comes back)
        new LoginCheckTask(1, app, "alice", "secret").run();
        // The next start reads the stored credentials later, so the username field is awaited.
        LoginActivity activity = start();
        await(() -> activity.usernameInput.getText().length() > 0);
        assertEquals("alice", activity.usernameInput.getText().toString());
        assertTrue(activity.rememberCheckBox.isChecked());
    }

    @Test
    public void storedSessionWithoutServerEntersOffline() throws Exception {
        // A raw value stored before start makes the activity check the stored session itself.
        PrefsStore.putRawValue(app, "u1");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The session check can't reach the server, so the activity enters offline mode with a
        // toast and hands over to MainActivity.
        await(activity::isFinishing);
        assertEquals(app.getString(R.string.offline_mode_toast), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
