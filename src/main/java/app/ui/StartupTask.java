/*
 * Runs startup work chosen by taskId. Task 0 loads a stored 128-character hex value into
 * LegacyCipher as a primary key string plus a decoded secondary key. Any other id clears legacy
 * preferences and history and migrates a stored token. Every failure is swallowed, so startup goes
 * on whatever these steps throw.
 */
package app.ui;

import android.app.Application;

import com.alnoren.checker.app.AppInitializer;

/** Startup work: task 0 loads the stored key pair, any other task runs storage housekeeping. */
public final class StartupTask implements Runnable {
    public final Application application;
    public final int taskId;

    public StartupTask(Application application, int taskId) {
        this.taskId = taskId;
        this.application = application;
    }

    @Override
    public void run() {
        int taskId = this.taskId;
        Application application = this.application;
        switch (taskId) {
            case 0:
                int i = AppInitializer.defaultFlag;
                // The stored value holds two 64-character halves.
                if (LegacyCipher.primaryKey == null && application != null) {
                    try {
                        String hex = ApiClient.readStoredKey(application);
                        if (hex.length() == 128) {
                            LegacyCipher.primaryKey = hex.substring(0, 64);
                            String ec = hex.substring(64, 128);
                            LegacyCipher.secondaryKey = ApiClient.decodeHex(ec);
                            LegacyCipher.loaded = true;
                        }
                    } catch (Throwable ignored) {
                    }
                }
                return;
            default:
                int i2 = AppInitializer.defaultFlag;
                // The legacy-prefs clear has its own try block, so a failure there still lets the
                // later steps run. Inside the second block, a throw skips every step after it.
                try {
                    CheckPrefs.clearLegacyPrefs(application);
                } catch (Throwable ignored) {
                }
                try {
                    SecureKeyStore.getKey(application);
                    ImeiHistoryStore.clearLegacyEntries(application);
                    String fileName = PrefNames.fileName;
                    RemoteConfigParser.migrateTokenIfNeeded(
                            application.getApplicationContext().getSharedPreferences(PrefNames.fileName, 0),
                            PrefNames.key);
                } catch (Throwable ignored) {
                }
                return;
        }
    }
}
