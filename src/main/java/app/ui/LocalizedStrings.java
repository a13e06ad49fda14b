/*
 * Finds a localized replacement for a label by normalizing the label, looking it up in a static
 * table filled when the class loads, and resolving the matching resource through the given
 * Context.
 */
package app.ui;

import android.content.Context;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * Maps known dynamic labels (matched trimmed and lower-cased) to localized string
 * resources. A string is returned untouched unless it is listed here.
 */
public abstract class LocalizedStrings {
    public static final HashMap resourceMap = new HashMap<>();

    static {
        // Keys are decoded strings, and several keys map to the same resource; a later put with an
        // equal key would replace the earlier entry.
        StringFogImpl fogger = Decryptor.fogger;
        resourceMap.put(fogger.decrypt(new byte[]{}, new byte[]{}), R.string.dyn_default_service_button);
        resourceMap.put(fogger.decrypt(new byte[]{}, new byte[]{}), R.string.dyn_default_service_button);
        resourceMap.put(fogger.decrypt(new byte[]{}, new byte[]{}), R.string.dyn_default_service_button);
        resourceMap.put(fogger.decrypt(new byte[]{}, new byte[]{}), R.string.dyn_default_service_button);
        resourceMap.put(fogger.decrypt(new byte[]{}, new byte[]{}), R.string.dyn_default_service_button);
        resourceMap.put(fogger.decrypt(new byte[]{}, new byte[]{}), R.string.dyn_default_service_button);
        resourceMap.put(fogger.decrypt(new byte[]{}, new byte[]{}), R.string.dyn_btn_clear_imei);
        resourceMap.put(fogger.decrypt(new byte[]{}, new byte[]{}), R.string.dyn_btn_clear_imei);
        resourceMap.put(fogger.decrypt(new byte[]{}, new byte[]{}), R.string.dyn_btn_save_as);
        resourceMap.put(fogger.decrypt(new byte[]{}, new byte[]{}), R.string.dyn_btn_save_as);
    }

    public static String localize(Context context, String str) {
        // A null context, null text or whitespace-only text skips the lookup, and the input comes
        // back unchanged.
        if (context == null || str == null || str.trim().isEmpty()) {
            return str;
        }
        // Lower-casing with Locale.ROOT makes matching independent of the device language, so "
        // Abc " and "abc" look up the same key.
        Integer num = (Integer) resourceMap.get(str.trim().toLowerCase(Locale.ROOT));
        if (num == null) {
            return str;
        }
        try {
            // Any failure while resolving the resource falls back to the input text.
            return context.getString(num.intValue());
        } catch (Exception unused) {
            return str;
        }
    }
}
