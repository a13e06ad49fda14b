/*
 * Exposes one string constant, name, computed once at class load by FogHolder.fog.decrypt.
 */
package app.ui;

public abstract class Prefs {
    public static final String name = FogHolder.fog.decrypt(new byte[]{},
            new byte[]{});
}
