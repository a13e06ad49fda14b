package app.ui;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Keeps the remembered sign-in in step after a password change. Kind 0 (password reset): the stored
 * password is replaced when credentials are remembered; kind 1 (sign-in / forced change): stores the
 * username and password. The password is stored only encrypted (read back by LoginStepTask 0).
 */
public final class LoginCheckTask implements Runnable {
    public final int kind;
    public final Context context;
    public final String username;
    public final String password;

    public LoginCheckTask(int kind, Context context, String username, String password) {
        this.kind = kind;
        this.context = context;
        this.username = username;
        this.password = password;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            if (CheckPrefs.readFlag(context)) {
                store(context, CheckPrefs.readTertiaryValue(context), password);
            }
        } else {
            store(context, username, password);
        }
    }

    public static void store(Context context, String username, String password) {
        String stored = "";
        synchronized (SecretKeyStore.class) {
            try {
                SecretKey key = SecretKeyStore.getOrCreateSecretKey(true);
                if (key != null) {
                    Cipher cipher = Cipher.getInstance(SecretKeyStore.KEY_SETTING);
                    cipher.init(Cipher.ENCRYPT_MODE, key);
                    byte[] cipherText = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
                    stored = SecretKeyStore.KEY_OPTION + Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                            + Base64.encodeToString(cipherText, Base64.NO_WRAP);
                }
            } catch (Throwable e) {
                // no usable key: only the username is remembered
                stored = "";
            }
        }
        CheckPrefs.writeFlag(context, true);
        CheckPrefs.writeTertiaryValue(context, username);
        // same key as the one LoginStepTask 0 reads
        context.getSharedPreferences(CheckPrefs.prefsName, Context.MODE_PRIVATE).edit()
                .putString(Decryptor.fogger.decrypt(new byte[] {  }, new byte[] {  }), stored).apply();
    }
}
