package app.ui;

import com.github.megatronking.stringfog.xor.StringFogImpl;

/** Hidden-string holder (the StringFog instance under this name). */
public abstract class LoadImeiFromPreferences {
    public static final StringFogImpl fog = new StringFogImpl();
}
