/*
 * Chooses the app's display language and builds a Context that uses it. getSavedLanguage returns a
 * stored choice from shared preferences. With none stored, it falls back to DEFAULT_LANGUAGE when
 * the device language equals it and to OTHER_LANGUAGE otherwise. applyLocale records the result in
 * currentLanguage, makes it the process default Locale and returns a context built from a copied
 * configuration set to that locale. applyLanguage only forwards to applyLocale.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.github.megatronking.stringfog.xor.StringFogImpl;

import java.util.Locale;

public abstract class LocaleHelper {
    public static final String DEFAULT_LANGUAGE;
    static {
        // The hidden text came without its key: the library then fails, and no default language is known.
        String language;
        try {
            language = Decryptor.fogger.decrypt(new byte[]{60, -64}, new byte[]{});
        } catch (RuntimeException e) {
            language = "";
        }
        DEFAULT_LANGUAGE = language;
    }
    public static final String OTHER_LANGUAGE = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});

    /**
     * The field is volatile, so a language written by applyLocale on one thread is seen by reads
     * on another.
     */
    public static volatile String currentLanguage;
    static {
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        currentLanguage = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
    }

    public static String getSavedLanguage(Context context) {
        StringFogImpl stringFog = Decryptor.fogger;
        SharedPreferences prefs = context.getSharedPreferences(stringFog.decrypt(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE);
        String language = Locale.getDefault().getLanguage();
        String autoLang = !DEFAULT_LANGUAGE.equals(language) ? OTHER_LANGUAGE : DEFAULT_LANGUAGE;
        // A stored preference wins; the device-based default applies only when nothing is stored
        // under that key.
        return prefs.getString(stringFog.decrypt(new byte[]{}, new byte[]{}), autoLang);
    }

    public static Context applyLocale(Context context) {
        String language = currentLanguage = getSavedLanguage(context);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // The configuration is copied rather than edited, so the passed context's resources keep
        // their own settings.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        // Only the returned context carries the new locale, and callers must use it in place of
        // the one passed in.
        return context.createConfigurationContext(config);
    }

    public static Context applyLanguage(Context context) {
        return applyLocale(context);
    }
}
