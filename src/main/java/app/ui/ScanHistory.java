package app.ui;

import com.github.megatronking.stringfog.xor.StringFogImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ScanHistory {
    public static final String fallbackValue;
    public final LinkedHashMap<String, Integer> seen = new LinkedHashMap<>();
    public final ArrayList<CategoryItem> entries = new ArrayList<>();
    public int version;
    public boolean enabled;
    public int depth;
    public String filter;

    static {
        StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        byte[] b5 = {};
        byte[] b6 = {};
        StringFogImpl fog = StringDecryptor.fog;
        fallbackValue = fog.decrypt(b5, b6);
    }

    public static String extractKey(String token) {
        Pattern pattern = ResultExplanations.keyPattern;
        String lastGroup = null;
        if (token == null || token.isEmpty()) {
            return fallbackValue;
        } else {
            Matcher suffixMatcher = ResultExplanations.suffixPattern.matcher(token);
            while (suffixMatcher.find()) {
                lastGroup = suffixMatcher.group(1);
            }
            if (lastGroup != null && ResultExplanations.keyPattern.matcher(lastGroup).matches()) {
                StringFogImpl registryBarcodeFormatExtra = StringDecryptor.fog;
                byte[] b0 = {};
                byte[] b1 = {};
                byte[] b2 = {};
                byte[] b5 = {};
                byte[] b6 = {};
                byte[] b3 = {};
                if (!registryBarcodeFormatExtra.decrypt(b0, b1).equals(lastGroup) && !registryBarcodeFormatExtra.decrypt(b2, b5).equals(lastGroup) && !registryBarcodeFormatExtra.decrypt(b6, b3).equals(lastGroup)) {
                    ResultExplanations.knownCache.put(lastGroup, Boolean.TRUE);
                    String part1 = null;
                    Matcher validMatcher = ResultExplanations.validPattern.matcher(token);
                    if (validMatcher.find()) {
                        part1 = validMatcher.group(1);
                    }
                    String part2 = null;
                    Matcher prefixMatcher = ResultExplanations.prefixPattern.matcher(token);
                    if (prefixMatcher.find()) {
                        part2 = prefixMatcher.group(1);
                    }
                    if (part1 != null || part2 != null) {
                        ResultExplanations.splitCache.put(lastGroup, new String[]{part2, part1});
                    }

                    return lastGroup;
                }

                return fallbackValue;
            }

            return fallbackValue;
        }
    }

    public final boolean matchesFilter(String category) {
        return filter == null || filter.equals(category);
    }

    public final ArrayList entriesFor(String category) {
        ArrayList filtered = new ArrayList();
        ArrayList iterator = entries;

        for (CategoryItem entry : (ArrayList<CategoryItem>) iterator) {
            if (category == null || category.equals(entry.detail)) {
                filtered.add(entry);
            }
        }

        return filtered;
    }
}
