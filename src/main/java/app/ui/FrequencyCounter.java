package app.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/** Counts string values and formats them as multi-line frequency breakdowns, filtering placeholders. */
public final class FrequencyCounter {

    public final String fallback;
    public final LinkedHashMap<String, LinkedHashMap<String, Integer>> counts =
            new LinkedHashMap<>();
    public int total;
    public String label = "";

    public FrequencyCounter(String fallback) {
        this.fallback = fallback;
    }

    /** Increment frequency for key, normalising placeholder values to fallback. */
    public final void increment(String key, String value) {
        String normalized = MessageParser.isPlaceholder(value)
                ? fallback : value.trim();
        LinkedHashMap<String, Integer> sub = counts.get(key);
        if (sub == null) {
            sub = new LinkedHashMap<>();
            counts.put(key, sub);
        }
        sub.merge(normalized, 1, Integer::sum);
    }

    /** Return newline-joined frequency lines like "3 Category Name" for the given key. */
    public final String describe(String key) {
        LinkedHashMap<String, Integer> sub = counts.get(key);
        if (sub == null) return "";
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> e : sub.entrySet()) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(e.getValue()).append(' ').append(e.getKey());
        }
        return sb.toString();
    }

}
