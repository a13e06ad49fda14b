package app.ui;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/** The remote config: where its last copy is kept (encrypted), the thread that fetches it, and how it is applied. */
public final class RemoteConfigLoader {
    public static final String prefsName = "remote_config";
    public static final String configKey = "config";
    // The same prefs file and key, as the legacy-value migration names them.
    public static final String rootKey = prefsName;
    public static final String secondKey = configKey;
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    // The version of the config applied last; sent with the next fetch so the server can answer "unchanged".
    public static volatile boolean hasToken;
    public static volatile String token = "";

    // Fills the explanations cache from {"explanations": {category: text | {language: text}}}.
    public static synchronized void applyConfig(JSONObject config) {
        JSONObject explanations = config.optJSONObject("explanations");
        if (explanations != null) {
            ResultExplanations.explanations.clear();
            Iterator<String> categories = explanations.keys();
            while (categories.hasNext()) {
                String category = categories.next();
                JSONObject byLanguage = explanations.optJSONObject(category);
                if (byLanguage == null) {
                    ResultExplanations.explanations.put(category, explanations.optString(category, ""));
                    continue;
                }
                Iterator<String> languages = byLanguage.keys();
                while (languages.hasNext()) {
                    String language = languages.next();
                    ResultExplanations.explanations.put(language + ":" + category, byLanguage.optString(language, ""));
                }
            }
        }
        token = config.optString("version", "");
        hasToken = !token.isEmpty();
        ResultExplanations.configLoaded = true;
    }
}
