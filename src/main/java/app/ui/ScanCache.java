package app.ui;

import com.github.megatronking.stringfog.xor.StringFogImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ScanCache {

    public static final String defaultValue;

    static {
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        defaultValue = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
    }

    public final LinkedHashMap entries = new LinkedHashMap();
    public final ArrayList items = new ArrayList();
    public String label;
    public int sequence;
    public boolean enabled;
    public int priority;

    // Returns the last token found in the text if it is an accepted key, otherwise the default value.
    public static String extractValue(final String text) {
        final Pattern keyPattern = PatternRegistry.keyPattern;
        if (text == null || text.isEmpty()) {
            return defaultValue;
        }
        final Matcher tokenAt = PatternRegistry.tokenPattern.matcher(text);
        String captured = null;
        while (tokenAt.find()) {
            captured = tokenAt.group(1);
        }
        if (captured != null && PatternRegistry.keyPattern.matcher(captured).matches()) {
            final StringFogImpl fog = Decryptor.fogger;
            if (!fog.decrypt(new byte[]{}, new byte[]{}).equals(captured)
                    && !fog.decrypt(new byte[]{}, new byte[]{}).equals(captured)
                    && !fog.decrypt(new byte[]{}, new byte[]{}).equals(captured)) {
                PatternRegistry.keyCache.put(captured, Boolean.TRUE);
                final Matcher td = PatternRegistry.prefixPattern.matcher(text);
                final String bridgedPrefix = td.find() ? td.group(1) : null;
                final Matcher suffixMatcher = PatternRegistry.suffixPattern.matcher(text);
                final String bridgedSuffix = suffixMatcher.find() ? suffixMatcher.group(1) : null;
                if (bridgedPrefix != null || bridgedSuffix != null) {
                    PatternRegistry.pairCache.put(captured, new String[]{bridgedSuffix, bridgedPrefix});
                }
                return captured;
            }
        }
        return defaultValue;
    }

    public final boolean matchesLabel(final String label) {
        if (this.label == null) return true;
        return this.label.equals(label);
    }

    public final ArrayList filterItems(final String key) {
        final ArrayList out = new ArrayList();
        for (final StatEntry entry : (ArrayList<StatEntry>) items) {
            if (key != null && !key.equals(entry.key)) continue;
            out.add(entry);
        }
        return out;
    }
}
