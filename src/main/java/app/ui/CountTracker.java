package app.ui;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CountTracker {

    public final LinkedHashMap<String, LinkedHashMap<String, Integer>> counts = new LinkedHashMap<>();
    public int total;

    public final void increment(String input, String status) {
        String key = RecordFormatter.trimOrDefault(status);
        LinkedHashMap<String, Integer> byInput = counts.get(input);
        if (byInput == null) {
            byInput = new LinkedHashMap<>();
            counts.put(input, byInput);
        }
        Integer current = byInput.get(key);
        byInput.put(key, current == null ? 1 : current + 1);
    }

    public final String summarize(String input) {

        LinkedHashMap<String, Integer> byStatus = counts.get(input);
        if (byStatus == null) return "";
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> entry : byStatus.entrySet()) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(entry.getValue()).append(' ').append(entry.getKey());
        }
        return sb.toString();
    }
}
