/*
 * Runnable that applies a login profile result to LoginActivity, with kind choosing the action.
 * For kind 0 with an enabled profile, it shows a blocking forced-update dialog, a
 * must-change-password dialog, or passes the data to handleUpdate. For kind 0 with a profile that
 * is not enabled, it counts the failed attempt, sorts the error into a DeviceError and shows a
 * message. Any other kind submits an ActionTask with the profile title to the activity's
 * executor2. The password dialog built here gets a kind 1 instance of this class as its retry
 * action, which reaches that last branch.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;
import com.alnoren.checker.feature.login.LoginActivity;

import java.util.Locale;

public final class LoginResultTask implements Runnable {
   public final LoginActivity activity;
   public final int kind;
   public final ProfileData data;

   public LoginResultTask(LoginActivity activity, ProfileData data, int kind) {
      super();
      this.kind = kind;
      this.activity = activity;
      this.data = data;
   }

   @Override
public final void run() {
      var kind = this.kind;
      var data = this.data;
      var activity = this.activity;

      switch (kind) {
         case 0: {
            // The loading state is cleared before both the success and the failure branches.
            activity.setLoading(false);

            if (data.enabled) {
               // A successful response resets the failed-attempt counter.
               activity.failedAttempts = 0;

               var label = data.label;
               var title = data.title;
               var version = data.extra;
               var parentId = data.parentId;
               var token = data.token;
               ColorContrastHelper screenContrast = ColorContrastHelper.INSTANCE;

               // A label of exactly "forced" takes priority over the active flag.
               if ("forced".equals(label)) {
                  // Both dialog branches clear the legacy check state and cancel reminders before
                  // showing a dialog that cannot be dismissed.
                  CheckPrefs.migrateLegacyState(activity);
                  screenContrast.cancelReminders(activity);

                  String updateMessage = activity.getString(R.string.dialog_update_message, new Object[]{version, parentId});
                  // No click listener is set on the button here; DialogShowListener receives the
                  // dialog and the token when the dialog is shown.
                  AlertDialog updateDlg = (new android.app.AlertDialog.Builder(activity))
                          .setTitle(activity.getString(R.string.dialog_forced_update_title))
                          .setMessage(updateMessage)
                          .setCancelable(false)
                          .setPositiveButton(activity.getString(R.string.btn_update_now), (android.content.DialogInterface.OnClickListener)null)
                          .create();
                  // With setCancelable(false) this also stops an outside touch or the back key
                  // from closing the dialog.
                  updateDlg.setCanceledOnTouchOutside(false);
                  updateDlg.setOnShowListener(new DialogShowListener(activity, updateDlg, token));
                  updateDlg.show();

               } else if (data.active) {
                  CheckPrefs.migrateLegacyState(activity);
                  screenContrast.cancelReminders(activity);

                  String oldPw = activity.currentUsername;
                  // RenewalTask is the success action and receives the activity's currentUsername;
                  // the kind 1 task is passed as the retry action.
                  RenewalTask onSuccess = new RenewalTask(activity, data, oldPw);
                  LoginResultTask retry = new LoginResultTask(activity, data, 1);

                  StatusPanel panel = new StatusPanel(activity, activity.getString(R.string.must_change_message));
                  // All three password fields hide their input and accept at most 128 characters.
                  EditText currentInput = panel.createInputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 128, activity.getString(R.string.must_change_current_hint));
                  EditText newInput = panel.createInputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 128, activity.getString(R.string.forgot_new_password_hint));
                  EditText confirmInput = panel.createInputField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 128, activity.getString(R.string.forgot_confirm_password_hint));

                  AlertDialog changeDlg = (new android.app.AlertDialog.Builder(activity))
                          .setTitle(R.string.must_change_title)
                          .setView(panel.container)
                          .setCancelable(false)
                          .setPositiveButton(R.string.forgot_btn_change, (android.content.DialogInterface.OnClickListener)null)
                          .setNegativeButton(R.string.must_change_btn_logout, (android.content.DialogInterface.OnClickListener)null)
                          .create();
                  changeDlg.setCanceledOnTouchOutside(false);
                  changeDlg.setOnShowListener(new ChangePasswordListener(changeDlg, retry, currentInput, newInput, confirmInput, panel, activity, title, onSuccess));
                  Window changeDlgWindow = changeDlg.getWindow();
                  if (changeDlgWindow != null) {
                     // FLAG_SECURE keeps the password dialog out of screenshots and the
                     // recent-apps preview; the flag is skipped if the dialog has no window yet.
                     changeDlgWindow.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                  }
                  changeDlg.show();

               } else {
                  activity.handleUpdate(data);
               }

               return;
            }

            // From here on the profile is not enabled and the login counts as failed; maxCount is
            // only compared against 403 below.
            var maxCount = data.maxCount;
            String errVal;
            // errVal falls back to a generic unknown-error string, while fallbackMsg keeps the raw
            // name, even when empty.
            if (data.name.isEmpty()) {
               errVal = activity.getString(R.string.error_unknown_default);
            } else {
               errVal = data.name;
            }
            String fallbackMsg = data.name;
            String breakLabel = data.breakLabel;
            // Every failed response increments the counter, whatever its error kind.
            activity.failedAttempts++;

            String statusValue = "";
            if (breakLabel == null) {
               breakLabel = "";
            }

            // Classify the failure to pick the message shown to the user
            DeviceError errorKind;
            classify: {
               // A break label equal to BannedErrorCode.value is classed as banned without looking
               // at the message.
               if (BannedErrorCode.value.equals(breakLabel)) {
                  errorKind = DeviceError.BANNED;
               } else {
                  if (errVal != null) {
                     statusValue = errVal;
                  }
                  String lowerStatus = statusValue.toLowerCase(Locale.ROOT);
                  // With an empty break label and maxCount 403, the message is checked for one
                  // marker as written and another in its lowercased form; a match means banned.
                  if (breakLabel.isEmpty() && maxCount == 403) {
                     StringFogImpl fogger = Decryptor.fogger;
                     if (statusValue.contains(fogger.decrypt(new byte[] {  }, new byte[] {  }))
                             || lowerStatus.contains(fogger.decrypt(new byte[] {  }, new byte[] {  }))) {
                        errorKind = DeviceError.BANNED;
                        break classify;
                     }
                  }
                  StringFogImpl fogger = Decryptor.fogger;
                  // Otherwise the message is checked for two other markers as written; either one
                  // gives OTHER_DEVICE, and neither gives GENERIC.
                  errorKind = !statusValue.contains(fogger.decrypt(new byte[] {  }, new byte[] {  }))
                          && !statusValue.contains(fogger.decrypt(new byte[] {  }, new byte[] {  }))
                          ? DeviceError.GENERIC : DeviceError.OTHER_DEVICE;
               }
            }

            // Dispatch relies on the enum's declaration order: ordinal 0 shows the banned text,
            // ordinal 1 the other-device text, and any other ordinal shows errVal.
            int ordinal = errorKind.ordinal();
            if (ordinal != 0) {
               if (ordinal != 1) {
                  activity.showError(errVal);
               } else {
                  activity.showError(activity.getString(R.string.error_device_other));
               }
            } else {
               // A non-empty name from the response is shown in place of the default banned text.
               activity.showError(fallbackMsg.isEmpty() ? activity.getString(R.string.error_device_banned) : fallbackMsg);
            }
            return;
         }
         default: {
            // Every kind other than 0, including the retry task's kind 1, runs an ActionTask on
            // executor2 with the profile title.
            var text = data.title;
            activity.executor2.execute(new ActionTask(activity, text, 15));
            return;
         }
      }
   }
}
