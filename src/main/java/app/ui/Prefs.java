package app.ui;

public abstract class Prefs {
    public static final String name = FogHolder.fogger.decrypt(new byte[]{},
            new byte[]{});
}
