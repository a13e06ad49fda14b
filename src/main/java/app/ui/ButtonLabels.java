/*
 * Maps known button label texts to Android string resources so a label can be shown in the device
 * language. The static block fills the shared map with keys from StringDecryptor.fog.decrypt.
 * localizeLabel looks up the trimmed, lower-cased label and returns the resource string, or the
 * label unchanged.
 */
package app.ui;

import android.content.Context;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;

import java.util.HashMap;
import java.util.Locale;

public abstract class ButtonLabels {
    /**
     * Lookups lower-case the label first, so a key holding upper-case letters can never match.
     */
    public static final HashMap<String, Integer> labelResIds = new HashMap<>();

    public static String localizeLabel(Context context, String label) {
        // Null or blank input comes back as it was, so null stays null.
        if (context == null || label == null || label.trim().isEmpty()) {
            return label;
        }
        // Locale.ROOT keeps the lower-casing the same whatever the device locale is.
        Integer resId = labelResIds.get(label.trim().toLowerCase(Locale.ROOT));
        if (resId == null) {
            return label;
        }
        try {
            return context.getString(resId);
        } catch (Exception e) {
            return label;
        }
    }

    static {
        byte[] bArr = {};
        StringFogImpl stringFogImpl = StringDecryptor.fog;
        // Several keys point to the same resource, so alternate spellings share one translation; a
        // repeated key replaces the earlier entry.
        labelResIds.put(stringFogImpl.decrypt(bArr, new byte[]{}), Integer.valueOf(R.string.dyn_default_service_button));
        labelResIds.put(stringFogImpl.decrypt(new byte[]{}, new byte[]{}), Integer.valueOf(R.string.dyn_default_service_button));
        labelResIds.put(stringFogImpl.decrypt(new byte[]{}, new byte[]{}), Integer.valueOf(R.string.dyn_default_service_button));
        labelResIds.put(stringFogImpl.decrypt(new byte[]{}, new byte[]{}), Integer.valueOf(R.string.dyn_default_service_button));
        labelResIds.put(stringFogImpl.decrypt(new byte[]{}, new byte[]{}), Integer.valueOf(R.string.dyn_default_service_button));
        labelResIds.put(stringFogImpl.decrypt(new byte[]{}, new byte[]{}), Integer.valueOf(R.string.dyn_default_service_button));
        labelResIds.put(stringFogImpl.decrypt(new byte[]{}, new byte[]{}), Integer.valueOf(R.string.dyn_btn_clear_imei));
        labelResIds.put(stringFogImpl.decrypt(new byte[]{}, new byte[]{}), Integer.valueOf(R.string.dyn_btn_clear_imei));
        labelResIds.put(stringFogImpl.decrypt(new byte[]{}, new byte[]{}), Integer.valueOf(R.string.dyn_btn_save_as));
        labelResIds.put(stringFogImpl.decrypt(new byte[]{}, new byte[]{}), Integer.valueOf(R.string.dyn_btn_save_as));
    }
}
