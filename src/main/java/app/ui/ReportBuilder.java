/*
 * Builds plain-text classification reports from CategoryItem lists. buildReport groups items by
 * their detail text and renders one section per group through buildSection. It puts the
 * buildTotalLine count block in front and, when there is one, the buildSummary block after.
 * countItems tallies each detail under a model key, a name key or the whole line, and
 * sortByCountDesc orders each tally highest first. Text variants are picked by comparing getOsTag
 * with a tag from StringDecryptor.fog.
 */
package app.ui;

import android.content.Context;

import com.alnoren.checker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ReportBuilder {
    /**
     * Written on both sides of every section heading and every summary heading.
     */
    public static final String header;
    /**
     * Not written by this class; ReportBlock.render checks for it to decide whether the footer is
     * still needed.
     */
    public static final String sectionTitle;
    public static final String footer;

    static {
        // Decode the fixed marker strings
        sectionTitle = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
        footer = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
        header = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
    }

    /**
     * A missing key starts at 1 and a present key goes up by one. The LinkedHashMap keeps each key
     * at the position where it was first seen.
     */
    public static void incrementCount(String key, LinkedHashMap<String, Integer> map) {
        Integer current = map.get(key);
        map.put(key, (current == null ? 1 : current + 1));
    }

    /**
     * Each non-null item with non-blank detail is split by ResultExplanations.splitPair, with the
     * name at index 0 and the model at index 1. An item with both adds one to each tally, and an
     * item with neither is counted under its whole trimmed line. For example, two items that both
     * give model M and name N produce M=2 followed by N=2.
     */
    public static ArrayList<Map.Entry<String, Integer>> countItems(List<CategoryItem> items) {
        LinkedHashMap<String, Integer> modelCounts = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> nameCounts = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> otherCounts = new LinkedHashMap<>();

        for (CategoryItem ci : items) {
            if (ci == null) continue;
            String line = trimOrEmpty(ci.detail);
            if (line.isEmpty()) continue;

            String[] parts = ResultExplanations.splitPair(line.trim());

            String name = parts[0];
            String model = parts[1];

            if (name == null && model == null) {
                // No key found: count the whole line
                incrementCount(line, otherCounts);
            } else {
                if (model != null) incrementCount(model, modelCounts);
                if (name != null) incrementCount(name, nameCounts);
            }
        }

        ArrayList<Map.Entry<String, Integer>> modelEntries = sortByCountDesc(modelCounts);
        ArrayList<Map.Entry<String, Integer>> nameEntries = sortByCountDesc(nameCounts);
        ArrayList<Map.Entry<String, Integer>> otherEntries = sortByCountDesc(otherCounts);

        ArrayList<Map.Entry<String, Integer>> out = new ArrayList<>();

        // models first, then names, then the rest
        out.addAll(modelEntries);
        out.addAll(nameEntries);
        out.addAll(otherEntries);

        return out;
    }

    /**
     * Collections.sort is stable, so keys with equal counts keep the order in which they were
     * first counted.
     */
    public static ArrayList<Map.Entry<String, Integer>> sortByCountDesc(LinkedHashMap<String, Integer> map) {
        ArrayList<Map.Entry<String, Integer>> entries = new ArrayList<>(map.entrySet());
        Collections.sort(entries, new KeyedComparator(0)); // descending by count
        return entries;
    }

    /**
     * Returns empty for a null or empty list. It writes a heading, then for each tallied key the
     * count, the key, a language-dependent line and, when one is found, the quoted explanation. A
     * blank line follows each entry.
     */
    public static String buildSummary(List<CategoryItem> items, ViewFactory viewFactory) {
        if (items == null || items.isEmpty()) return "";

        String expectedTag = StringDecryptor.fog.decrypt(new byte[]{121, -104}, new byte[]{});
        String currentLang = getOsTag();
        // This flag chooses between each pair of alternative strings below and picks the lookup
        // key passed to formatEntry.
        boolean sameLanguage = expectedTag.equals(currentLang);

        // Build aggregated summary
        List<Map.Entry<String, Integer>> agg = countItems(items);
        StringBuilder sb = new StringBuilder();

        // header line
        sb.append(header)
                .append(sameLanguage
                        ? StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{})
                        : StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}))
                .append(header)
                .append('\n');

        boolean anyExplanation = false;
        for (Map.Entry<String, Integer> e : agg) {
            String category = e.getKey();
            sb.append(e.getValue()).append(' ').append(category).append('\n');
            sb.append(sameLanguage
                    ? StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{})
                    : StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{})).append('\n');

            String key = sameLanguage
                    ? StringDecryptor.fog.decrypt(new byte[]{-88, -106}, new byte[]{})
                    : StringDecryptor.fog.decrypt(new byte[]{93, 100}, new byte[]{});
            String explanation = formatEntry(category, viewFactory, key);
            if (!explanation.isEmpty()) {
                sb.append(explanation).append('\n');
                anyExplanation = true;
            }
            sb.append('\n');
        }

        // If no key found an explanation, the whole summary is dropped, counts included.
        return anyExplanation ? sb.toString().trim() : "";
    }

    /**
     * An explanation from ResultExplanations.lookup wins, but it is consulted only once the config
     * is loaded. A null or empty result falls back to viewFactory.resolveMessage. The text is
     * wrapped in double quotes behind a prefix chosen by the first matching start of category. For
     * example, explanation abc with no matching start gives "abc".
     */
    public static String formatEntry(String category, ViewFactory viewFactory, String key) {
        if (category == null) return "";

        String explanation = null;
        if (ResultExplanations.configLoaded) {
            String tv = ResultExplanations.lookup(category.trim(), key);
            if (tv != null && !tv.isEmpty()) explanation = tv;
        }

        if ((explanation == null) && viewFactory != null) explanation = trimOrEmpty(viewFactory.resolveMessage(category));

        if (explanation != null && !explanation.isEmpty()) {
            String prefix = "";
            // optional prefix depending on the kind of category
            if (category.startsWith(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}))) {
                prefix = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
            } else if (category.startsWith(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}))) {
                prefix = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
            }
            return prefix + "\"" + explanation + "\"";
        }

        return "";
    }

    /**
     * Counts only non-null items, so a list of three with one null reports 2, and returns empty
     * when the count is zero. The output is a language-dependent label with the total, a fixed
     * line, one count-and-key line per tallied key, and a closing string.
     */
    public static String buildTotalLine(List<CategoryItem> items) {
        if (items == null) return "";
        int total = 0;
        for (CategoryItem it : items) if (it != null) total++;
        if (total == 0) return "";

        String currentLang = getOsTag();
        boolean sameLanguage = StringDecryptor.fog.decrypt(new byte[]{-89, -120}, new byte[]{}).equals(currentLang);

        StringBuilder line = new StringBuilder();
        line.append(sameLanguage
                        ? StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{})
                        : StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}))
                .append(total)
                .append('\n');
        line.append(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));

        // append aggregated counts (model then name)
        List<Map.Entry<String, Integer>> agg = countItems(items);
        for (Map.Entry<String, Integer> e : agg) {
            line.append(e.getValue())
                    .append(' ')
                    .append(e.getKey())
                    .append('\n');
        }

        return line.append(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{})).toString();
    }

    /**
     * Catching Throwable also covers errors raised while LocaleHelper is being initialised. In
     * that case a fallback tag from StringDecryptor.fog is returned.
     */
    public static String getOsTag() {
        try {
            return LocaleHelper.currentLanguage;
        } catch (Throwable ignored) {
            return StringDecryptor.fog.decrypt(new byte[]{4, 73}, new byte[]{});
        }
    }

    /**
     * Items are grouped by their untrimmed detail, and a null detail joins the empty-string group.
     * Groups appear in first-seen order, and details that differ only by spaces stay separate.
     */
    public static String buildReport(ArrayList<CategoryItem> items, ViewFactory viewFactory) {
        if (items == null || items.isEmpty()) return "";

        LinkedHashMap<String, List<CategoryItem>> grouped = new LinkedHashMap<>();

        for (CategoryItem item : items) {
            if (item == null) continue;
            String descriptionKey = item.detail == null ? "" : item.detail;
            List<CategoryItem> list = grouped.get(descriptionKey);

            if (list == null) {
                list = new ArrayList<>();
                grouped.put(descriptionKey, list);
            }

            list.add(item);
        }

        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, List<CategoryItem>> group : grouped.entrySet()) {
            String description = group.getKey();
            List<CategoryItem> groupItems = group.getValue();

            String list = ShareText.joinSections(groupItems);
            String section = buildSection(description, groupItems.size(), list, viewFactory);

            if (section.isEmpty()) continue;

            if (sb.length() > 0) sb.append("\n\n");
            sb.append(section);
        }

        String sections = sb.toString();

        // If no section was produced, the total line and the summary are skipped too.
        if (sections.isEmpty()) return "";

        StringBuilder res = new StringBuilder();
        res.append(buildTotalLine(items))
                .append('\n')
                .append(sections);

        String summary = buildSummary(items, viewFactory);

        if (!summary.isEmpty()) res.append("\n").append(summary);

        return res.toString().trim();
    }

    /**
     * Without a viewFactory, only the trimmed content is returned, with no heading, and empty
     * content returns empty. Otherwise the heading is header, a space, the title, a separator, the
     * count, a closing string and header again.
     */
    public static String buildSection(String category, int count, String contentList, ViewFactory viewFactory) {
        String contentBlock = trimOrEmpty(contentList);

        if (viewFactory == null || contentBlock.isEmpty()) return contentBlock;

        String title = trimOrEmpty(viewFactory.resolveTitle(category));
        String message = trimOrEmpty(viewFactory.resolveMessage(category));
        StringBuilder block = new StringBuilder();

        block.append(header)
                .append(' ')
                .append(title)
                .append(StringDecryptor.fog.decrypt(new byte[]{-20, 88}, new byte[]{}))
                .append(count)
                .append(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}))
                .append(header)
                .append('\n');

        if (!message.isEmpty()) {
            Context ctx = viewFactory.context;
            // A missing context leaves the prefix empty, but the message line is still written.
            String prefix = trimOrEmpty(ctx == null ? "" : ctx.getString(R.string.dyn_classification_explanation_prefix));

            block.append(prefix)
                    .append(' ')
                    .append(message)
                    .append('\n');
        }

        block.append('\n').append(contentBlock);

        return block.toString();
    }

    /**
     * Both inputs are trimmed first, and if one is empty the other is returned alone. For example,
     * (S, F) gives F, a blank line, then S.
     */
    public static String joinSections(String first, String second) {
        // the second block goes before the first
        String a = trimOrEmpty(first);
        String b = trimOrEmpty(second);

        if (a.isEmpty()) return b;
        if (b.isEmpty()) return a;

        return b + "\n\n" + a;
    }

    /**
     * Trims and handles empty input the same way as joinSections but keeps the order. For example,
     * (S, F) gives S, a blank line, then F.
     */
    public static String joinNonEmpty(String first, String second) {
        String a = trimOrEmpty(first);
        String b = trimOrEmpty(second);

        if (a.isEmpty()) return b;
        if (b.isEmpty()) return a;

        return a + "\n\n" + b;
    }

    public static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }
}
