package app.ui;

import java.util.List;

/** The "models" summary of check results: how many results name each model. */
public abstract class RecordFormatter {

    public static String trimOrDefault(String value) {
        return MessageParser.isPlaceholder(value) ? MessageParser.defaultName() : value.trim();
    }

    public static String formatList(List items) {
        CountTracker tracker = new CountTracker();
        for (Object item : items) {
            if (!(item instanceof CategoryItem)) continue;
            ParsedEntry entry = MessageParser.parseEntry(((CategoryItem) item).body);
            if (entry != null) tracker.increment("", entry.name);
        }
        return tracker.summarize("");
    }

    /** The same summary for a plain report whose results are separated by blank lines. */
    public static String formatText(String text) {
        CountTracker tracker = new CountTracker();
        if (text != null) {
            for (String block : text.split("\\n\\s*\\n")) {
                ParsedEntry entry = MessageParser.parseEntry(block);
                if (entry != null) tracker.increment("", entry.name);
            }
        }
        return tracker.summarize("");
    }
}
