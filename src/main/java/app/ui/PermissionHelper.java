/*
 * Static helpers that forward MainActivity's permission checks and requests, and build Android
 * Keystore key specs for encrypting and decrypting.
 */
package app.ui;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.alnoren.checker.feature.home.MainActivity;

// Thin wrappers around framework permission and keystore calls.
public abstract class PermissionHelper {

    public static void noOp() {}

    public static void requestCameraPermission(MainActivity a, String[] perms) {
        // The permission result comes back with request code 2004; notification requests use 5002.
        a.requestPermissions(perms, 2004);
    }

    // Requests a 256-bit key size at keygen time.
    public static KeyGenParameterSpec.Builder setKeySize256(KeyGenParameterSpec.Builder b) {
        return b.setKeySize(256);
    }

    public static void requestNotificationPermission(MainActivity a, String[] perms) {
        a.requestPermissions(perms, 5002);
    }

    /**
     * Returns the raw checkSelfPermission result, PERMISSION_GRANTED or PERMISSION_DENIED, rather
     * than a boolean.
     */
    public static int hasNotificationPermission(MainActivity a) {
        return a.checkSelfPermission("android.permission.POST_NOTIFICATIONS");
    }

    public static int hasCameraPermission(MainActivity a) {
        return a.checkSelfPermission("android.permission.CAMERA");
    }

    /**
     * The returned builder allows both encryption and decryption under the alias. setKeySize256
     * can then be chained onto it.
     */
    public static KeyGenParameterSpec.Builder newKeyBuilder(String alias) {
        return new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT
                        | KeyProperties.PURPOSE_DECRYPT);
    }
}
