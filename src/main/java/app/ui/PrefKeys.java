package app.ui;

/** Where the services list from the server is cached: prefs file and key of its JSON array ({id, name, ...} objects). */
public final class PrefKeys {
    public static final String fileName = "services_cache";
    public static final String servicesKey = "services";
}
