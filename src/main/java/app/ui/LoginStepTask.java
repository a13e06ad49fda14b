/*
 * Runnable whose kind chooses one login step for LoginActivity. Kind 0 reads a stored value and an
 * encrypted secret from CheckPrefs preferences, decrypts the secret in GCM mode with a key from
 * SecretKeyStore, and posts the pair to mainHandler2 as an ActionTask. Kind 1 fetches a CopyAction
 * and posts it the same way. Kinds 2 to 4 report a login failure with a fixed message, and kind 5
 * prepares the session and then posts kind 6. Kind 6 and any other value open the main screen.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.login.LoginActivity;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class LoginStepTask implements Runnable {
   public final LoginActivity activity;
   public final int kind;

   public LoginStepTask(LoginActivity activity, int kind) {
      super();
      this.kind = kind;
      this.activity = activity;
   }

   @Override
public final void run() {
      var kind = this.kind;
      var activity = this.activity;

      switch (kind) {
         case 0: {
            // result stays null when the flag is unset or the value is empty, and that null is
            // posted as it is.
            ResultPair result = null;
            if (CheckPrefs.readFlag(activity)) {
               String value = CheckPrefs.readTertiaryValue(activity);
               if (!value.isEmpty()) {
                  SharedPreferences prefs = activity.getSharedPreferences(CheckPrefs.prefsName, Context.MODE_PRIVATE);
                  String stored = prefs.getString(Decryptor.fogger.decrypt(new byte[] {  }, new byte[] {  }), "");
                  if (stored.isEmpty()) {
                     // With no stored secret, the value is paired with an empty string.
                     result = new ResultPair(value, "", 10);
                  } else {
                     ResultPair decrypted;
                     // Stored value is "<prefix><base64 iv>:<base64 ciphertext>"
                     decrypt: {
                        // Reading the key and decrypting run while holding the lock on
                        // SecretKeyStore.class, so they don't interleave with other code that
                        // locks that class.
                        synchronized(SecretKeyStore.class) {
                           String prefix = SecretKeyStore.KEY_OPTION;
                           if (!stored.startsWith(prefix)) {
                              decrypted = ResultPair.empty();
                           } else {
                              String payload = stored.substring(prefix.length());
                              int separator = payload.indexOf(':');
                              // A missing separator, or one at index 0 (an empty IV part), is
                              // rejected before any decoding.
                              if (separator <= 0) {
                                 decrypted = ResultPair.empty();
                              } else {
                                 byte[] iv;
                                 byte[] cipherText;
                                 try {
                                    iv = Base64.decode(payload.substring(0, separator), Base64.NO_WRAP);
                                    cipherText = Base64.decode(payload.substring(separator + 1), Base64.NO_WRAP);
                                 } catch (IllegalArgumentException e) {
                                    decrypted = ResultPair.empty();
                                    break decrypt;
                                 }

                                 try {
                                    SecretKey key = SecretKeyStore.getOrCreateSecretKey(false);
                                    // A null key gives an empty result, so decryption is never
                                    // attempted.
                                    if (key == null) {
                                       decrypted = ResultPair.empty();
                                    } else {
                                       Cipher cipher = Cipher.getInstance(SecretKeyStore.KEY_SETTING);
                                       // The GCM tag is 128 bits; if the tag does not match,
                                       // doFinal throws and the catch below turns the exception
                                       // into a result.
                                       cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
                                       String plain = new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
                                       // An empty plaintext is treated the same as a failed
                                       // decryption.
                                       if (plain.isEmpty()) {
                                          decrypted = ResultPair.empty();
                                       } else {
                                          decrypted = new ResultPair(DecryptStatus.SUCCESS, plain, 9);
                                       }
                                    }
                                 } catch (Throwable e) {
                                    decrypted = ResultPair.fromError(e);
                                 }
                              }
                           }
                        }
                     }

                     // Only the decryption path above sets SUCCESS; results from empty() and
                     // fromError carry whatever status those methods give them.
                     DecryptStatus status = (DecryptStatus)decrypted.status;
                     if (status == DecryptStatus.SUCCESS) {
                        result = new ResultPair(value, (String)decrypted.value, 10);
                     } else {
                        // Only INVALID_KEY clears the CheckPrefs values. On any failure the value
                        // is still posted, paired with an empty secret.
                        if (status == DecryptStatus.INVALID_KEY) {
                           CheckPrefs.clearValues(activity);
                        }
                        result = new ResultPair(value, "", 10);
                     }
                  }
               }
            }

            // The result goes to mainHandler2 for kind 13 handling, even when it is null.
            activity.mainHandler2.post(new ActionTask(activity, result, 13));
            return;
         }
         case 1: {
            // The fetched action, null or not, is posted for kind 14 handling.
            CopyAction action = UiUtils.fetchCopyAction(activity, 4000);
            activity.mainHandler2.post(new ActionTask(activity, action, 14));
            return;
         }
         case 2: {
            activity.onLoginFailed(R.string.error_response_processing);
            return;
         }
         case 3: {
            activity.onLoginFailed(R.string.error_app_incompatible);
            return;
         }
         case 4: {
            activity.onLoginFailed(R.string.error_connection_failed);
            return;
         }
         case 5: {
            UiUtils.prepareSession(activity);
            // Kind 5 prepares the session on this thread, then posts kind 6 to mainHandler2, which
            // falls to the default branch and opens the main screen.
            activity.mainHandler2.post(new LoginStepTask(activity, 6));
            return;
         }
         default: {
            activity.openMainScreen();
         }
      }
   }
}
