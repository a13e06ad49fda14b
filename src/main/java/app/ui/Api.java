package app.ui;

import android.content.Context;

public final class Api {
    /** The native library's name as System.loadLibrary takes it: without a "lib" prefix or ".so" suffix. */
    public static String resolveLibraryName(String name) {
        String base = name.startsWith("lib") ? name.substring(3) : name;
        return base.endsWith(".so") ? base.substring(0, base.length() - 3) : base;
    }

    /** Where the key blob that AppInitializer restores at start is stored: prefs file and key. */
    public static final String keyBlobPrefs = "key_store";
    public static final String keyBlobKey = "key_blob";

    /** The stored key blob (64 hex chars of session key, then 64 of XOR key); "" when none is stored. */
    public static String readKeyBlob(android.content.Context context) {
        String blob = context.getSharedPreferences(keyBlobPrefs, Context.MODE_PRIVATE).getString(keyBlobKey, "");
        return blob == null ? "" : blob.trim();
    }

    /** Hex text (two digits a byte, either case) as bytes; IllegalArgumentException for anything else. */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) throw new IllegalArgumentException("odd hex length " + hex.length());
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("not a hex digit at " + (2 * i));
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /** The Integer values of a list as an int array, in order. */
    public static int[] toIntArray(java.util.Collection<?> values) {
        int[] result = new int[values.size()];
        int i = 0;
        for (Object value : values) result[i++] = (Integer) value;
        return result;
    }

    /** Shows a freshly built screen: fades it in and/or lets it rise a little into place. */
    public static void animateIn(android.view.View view, boolean fade, boolean slide) {
        if (view == null) return;
        android.view.ViewPropertyAnimator animator = view.animate().setDuration(220L);
        if (fade) {
            view.setAlpha(0f);
            animator.alpha(1f);
        }
        if (slide) {
            view.setTranslationY(view.getResources().getDisplayMetrics().density * 16f);
            animator.translationY(0f);
        }
        animator.start();
    }
}
