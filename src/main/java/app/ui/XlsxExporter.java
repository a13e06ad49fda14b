/*
 * Packs a list of CategoryItem entries into a one-sheet spreadsheet file written as a ZIP of XML
 * parts. writeWorkbook first renders the whole sheet through buildSheetXml and only then opens the
 * ZIP, so a failure while laying out the sheet writes nothing to the stream. buildSheetXml groups
 * entries by their detail value and uses GridBuilder to lay out, in order, a title, a totals row,
 * a per-item count table, one detail block per group and a summary block. parseRecord turns each
 * entry's formatted text into a BannerHolder of fields that both the detail rows and the summary
 * read. The static tables are filled once at class load and only read afterwards.
 */
package app.ui;

import android.content.Context;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Declared abstract with only static members, so callers use it without an instance and every
 * piece of shared state is one of the static tables below.
 */
public abstract class XlsxExporter {
    public static final String localizedHeader;
    public static final String sheetPartPath;
    public static final String workbookPartPath;
    public static final String titleLabel;
    public static final String styleHeader;
    public static final String styleFooter;
    public static final String styleBody;
    /**
     * Parallel to headerList: localizedName and the locale-less header path index this array by a
     * position in headerList, so the two must keep the same order and length.
     */
    public static final String[] headerNames;
    /**
     * Also parallel to headerList; typeCodeOf returns the entry at a token's position, and
     * buildSheetXml uses that number as a column width.
     */
    public static final int[] typeCodes;
    /**
     * Keys that parseRecord keeps in a BannerHolder and that hasSpecialKeys tests for; sectionKeys
     * below are also kept by parseRecord but are not tested by hasSpecialKeys.
     */
    public static final String[] specialKeys;
    public static final String[] sectionKeys;
    /**
     * The first six entries are read unconditionally by buildSheetXml to fill its fallback section
     * headers, so this array needs at least six elements.
     */
    public static final String[] systemKeys;
    public static final List headerList;
    public static final List sectionList;
    /**
     * Width in columns of each summary section, read through columnSpan, which treats any index
     * past the end as width 1.
     */
    public static final int[] columnSpans;
    public static final HashMap propertyNames;
    public static final Pattern digitPattern;
    public static final Pattern crlfPattern;
    public static final Pattern recordPattern;
    public static final Pattern fieldPattern;
    public static final Pattern controlCharPattern;

    static {
        // Runs once when the class loads; each field is assigned exactly once here, and the
        // Arrays.asList views are fixed-size, so entries can be replaced but not added.
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        localizedHeader = Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        sheetPartPath = Decryptor.decrypt(new byte[]{}, new byte[]{});
        workbookPartPath = Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        titleLabel = Decryptor.decrypt(new byte[]{}, new byte[]{});
        styleHeader = Decryptor.decrypt(new byte[]{}, new byte[]{});
        styleFooter = Decryptor.decrypt(new byte[]{}, new byte[]{});
        styleBody = Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        headerNames = new String[]{};
        typeCodes = new int[]{};
        specialKeys = new String[]{};
        sectionKeys = new String[]{};
        systemKeys = new String[]{};
        headerList = Arrays.asList(new String[]{});
        sectionList = Arrays.asList(new String[]{});
        columnSpans = new int[]{};
        propertyNames = new HashMap<>();
        propertyNames.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{}));
        propertyNames.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{}));
        propertyNames.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{}));
        propertyNames.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{}));
        propertyNames.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{}));
        propertyNames.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{}));
        propertyNames.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{}));
        propertyNames.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{}));
        propertyNames.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{}));
        propertyNames.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{}));
        propertyNames.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{}));
        propertyNames.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{}));
        // parseRecord uses digitPattern for key/value lines with two groups, crlfPattern for a
        // marker line, and recordPattern for a line whose first group is kept; fieldPattern is
        // used by classificationNote and controlCharPattern by normalizeText.
        digitPattern = Pattern.compile(Decryptor.decrypt(new byte[]{}, new byte[]{}));
        crlfPattern = Pattern.compile(Decryptor.decrypt(new byte[]{}, new byte[]{}));
        recordPattern = Pattern.compile(Decryptor.decrypt(new byte[]{}, new byte[]{}));
        fieldPattern = Pattern.compile(Decryptor.decrypt(new byte[]{}, new byte[]{}));
        controlCharPattern = Pattern.compile(Decryptor.decrypt(new byte[]{}, new byte[]{}));
    }

    /**
     * Returns -1 from indexOf for an unknown token, which selects the default of 14; the same
     * default applies to sheet columns past the end of the header list.
     */
    public static int typeCodeOf(String token) {
        int index = headerList.indexOf(token);
        return index >= 0 ? typeCodes[index] : 14;
    }

    /**
     * A null input yields an empty string; the extra 16 chars of capacity leave room for
     * replacements that are longer than the one char they replace.
     */
    public static String escapeXml(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text.length() + 16);
        // Each of the five characters in the switch is swapped for a constant replacement string,
        // and every other char is copied unchanged, so the output is never shorter than the input.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&' -> sb.append(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
                case '<' -> sb.append(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
                case '>' -> sb.append(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
                case '\'' -> sb.append(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
                case '\"' -> sb.append(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Wraps a cleaned title between two constant strings; this result is the body of the third ZIP
     * entry.
     */
    public static String sheetName(String raw) {
        String name = normalizeText(raw);
        StringFogImpl fog = Decryptor.fogger;
        // The constant is a regular expression, since replaceAll takes one; every match becomes a
        // single space before the trim.
        name = name.replaceAll(fog.decrypt(new byte[]{}, new byte[]{}), " ").trim();
        // A title that is null, or that becomes empty after cleaning, is replaced by a constant
        // default name.
        if (name.isEmpty()) name = fog.decrypt(new byte[]{}, new byte[]{});
        // Sheet names are limited to 31 characters; the cut is made before escaping, so a 40-char
        // title keeps its first 31 chars, and the escaped text may then be longer than 31.
        if (name.length() > 31) name = name.substring(0, 31);
        return fog.decrypt(new byte[]{}, new byte[]{}) + escapeXml(name) + fog.decrypt(new byte[]{}, new byte[]{});
    }

    public static String sheetPath() {
        return Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
    }

    /**
     * The six entries are written in a fixed order: docPropsPath content, a constant body, the
     * sheet name wrapper, sheetPath content, the buildContentTypes part, and the sheet XML.
     */
    public static void writeWorkbook(List<CategoryItem> entries, ViewFactory classifier, ItemLabels pack, OutputStream out) throws IOException {
        // The sheet is rendered before the ZIP stream exists, so an exception here leaves out
        // untouched.
        String sheetXml = buildSheetXml(entries, classifier, pack, LocalizedLabels.instance);
        ZipOutputStream zip = new ZipOutputStream(new FlushingOutputStream(out));
        try {
            StringFogImpl fog = Decryptor.fogger;
            writeZipEntry(zip, fog.decrypt(new byte[]{}, new byte[]{}), docPropsPath());
            writeZipEntry(zip, fog.decrypt(new byte[]{}, new byte[]{}), fog.decrypt(new byte[]{}, new byte[]{}));
            writeZipEntry(zip, fog.decrypt(new byte[]{}, new byte[]{}), sheetName(pack.title));
            writeZipEntry(zip, fog.decrypt(new byte[]{}, new byte[]{}), sheetPath());
            writeZipEntry(zip, fog.decrypt(new byte[]{}, new byte[]{}), buildContentTypes());
            writeZipEntry(zip, fog.decrypt(new byte[]{}, new byte[]{}), sheetXml);
            // finish writes the ZIP central directory; close in the finally block releases the
            // stream even when an entry write throws.
            zip.finish();
        } finally {
            zip.close();
        }
    }

    /**
     * Requires every token that LocalizedLabels.isKnownToken accepts to appear in headerList,
     * otherwise indexOf returns -1 and the array access throws.
     */
    public static String localizedName(String key, String fallback) {
        if (LocalizedLabels.isKnownToken(key)) return headerNames[headerList.indexOf(key)];
        return fallback;
    }

    /**
     * Returns an empty note when there is no classifier or its message is null or blank, so the
     * caller's row gets empty text.
     */
    public static String classificationNote(String key, ViewFactory classifier) {
        if (classifier == null) return "";
        String explanation = classifier.resolveMessage(key);
        explanation = explanation == null ? "" : explanation.trim();
        if (explanation.isEmpty()) return "";
        Matcher matcher = fieldPattern.matcher(explanation);
        // If any fieldPattern match is replaced, the rewritten text is returned as is and no
        // prefix is added.
        String cleaned = matcher.replaceAll(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
        if (!cleaned.equals(explanation)) return cleaned;
        Context context = classifier.context;
        // Otherwise the note is prefixed with a localized string resource and a space, unless
        // there is no Context or the resource text is blank.
        String prefix = context == null ? "" : context.getString(R.string.dyn_classification_explanation_prefix);
        prefix = prefix == null ? "" : prefix.trim();
        return !prefix.isEmpty() ? prefix + " " + explanation : explanation;
    }

    /**
     * A null entry returns a fresh BannerHolder untouched; the code calls isEmpty on container and
     * context, so it relies on BannerHolder starting both as non-null strings and textView as a
     * Map.
     */
    public static BannerHolder parseRecord(CategoryItem entry, boolean includeData) {
        BannerHolder out = new BannerHolder();
        if (entry == null) return out;
        String message = entry.body;
        out.shown = MessageParser.matchesVersion(message);
        String compact = ResultFormatter.formatEntry(entry.title, message);
        // The -1 limit keeps trailing empty strings, which the loop then skips along with blank
        // lines.
        String[] lines = compact.split("\n", -1);
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty()) continue;
            // The patterns are tried in order and each match ends the line's handling, so a line
            // matching crlfPattern or recordPattern is never read as a key/value pair.
            if (crlfPattern.matcher(line).matches()) {
                out.hasText = true;
                continue;
            }
            Matcher group = recordPattern.matcher(line);
            if (group.matches()) {
                // Only the first matching line sets container; later matches are ignored because
                // container is no longer empty.
                if (((String) out.container).isEmpty()) out.container = group.group(1);
                continue;
            }
            Matcher pair = digitPattern.matcher(line);
            if (!pair.matches()) continue;
            StringFogImpl fog = Decryptor.fogger;
            // Lowercasing with Locale.ROOT keeps the key independent of the device language, and
            // every regex match in the key becomes a space before it is compared with the tables.
            String key = pair.group(1).trim().toLowerCase(Locale.ROOT).replaceAll(fog.decrypt(new byte[]{}, new byte[]{}), " ");
            String value = pair.group(2).trim();
            if (key.equals(fog.decrypt(new byte[]{}, new byte[]{}))) {
                if (((String) out.context).isEmpty()) {
                    // Keeps only the text before the first comma, so "abc, def" becomes "abc"; a
                    // comma at index 0 leaves the whole value, and only the first such line is
                    // stored.
                    int comma = value.indexOf(',');
                    if (comma > 0) value = value.substring(0, comma).trim();
                    out.context = value;
                }
                continue;
            }
            boolean special = false;
            for (String candidate : specialKeys) {
                if (candidate.equals(key)) {
                    special = true;
                    break;
                }
            }
            if (!special) for (String candidate : sectionKeys) {
                if (candidate.equals(key)) {
                    special = true;
                    break;
                }
            }
            // Keys outside specialKeys and sectionKeys are dropped, and for a repeated key the
            // first value wins.
            if (special && !((Map) out.textView).containsKey(key)) ((Map) out.textView).put(key, value);
        }
        return out;
    }

    /**
     * Joins column letters with a one-based row number, so cellRef(0, 5) gives "A5".
     */
    public static String cellRef(int column, int row) {
        return columnName(column) + row;
    }

    // Converts a zero-based column index to spreadsheet column letters (A, B, ..., Z, AA, ...).
    public static String columnName(int index) {
        // Works like base 26 with no zero digit: for 27 the first pass emits B and sets index to
        // 27/26-1 = 0, the second emits A and sets -1, giving "AB"; 25 gives "Z" and 26 gives
        // "AA"; the index is expected to be non-negative.
        StringBuilder sb = new StringBuilder();
        do {
            sb.insert(0, (char) (index % 26 + 65));
            index = index / 26 - 1;
        } while (index >= 0);
        return sb.toString();
    }

    /**
     * Only specialKeys are tested; a holder holding only sectionKeys returns false.
     */
    public static boolean hasSpecialKeys(BannerHolder out) {
        for (String key : specialKeys) if (((Map) out.textView).containsKey(key)) return true;
        return false;
    }

    public static String normalizeText(String raw) {
        if (raw == null) return "";
        // CRLF is folded first so it becomes one newline; replacing lone CR first would turn each
        // CRLF into two newlines.
        String cleaned = raw.replace("\r\n", "\n").replace('\r', '\n');
        cleaned = controlCharPattern.matcher(cleaned).replaceAll("");
        // A cell can hold at most 32767 characters, so longer text is cut to that length after
        // control characters are removed.
        if (cleaned.length() > 32767) cleaned = cleaned.substring(0, 32767);
        return cleaned;
    }

    /**
     * Builds one style record from constant pieces: the four indexes in fixed order, then one
     * extra constant for each index that is nonzero, then either alignment wrapped in two
     * constants or a single closing constant when alignment is null.
     */
    public static String buildStyleEntry(int fontIndex, int fillIndex, int borderIndex, int numFmtId, String alignment) {
        StringFogImpl fog = Decryptor.fogger;
        String tag = fog.decrypt(new byte[]{}, new byte[]{});
        StringBuilder sb = new StringBuilder(tag);
        sb.append(fontIndex).append(fog.decrypt(new byte[]{}, new byte[]{}));
        sb.append(fillIndex).append(fog.decrypt(new byte[]{}, new byte[]{}));
        sb.append(borderIndex).append(fog.decrypt(new byte[]{}, new byte[]{}));
        sb.append(numFmtId).append(fog.decrypt(new byte[]{}, new byte[]{}));
        // For example buildStyleEntry(0, 1, 0, 0, null) writes the numbers 0, 1, 0, 0, adds only
        // the fill flag, and ends with the no-alignment constant.
        if (fontIndex != 0) sb.append(fog.decrypt(new byte[]{}, new byte[]{}));
        if (fillIndex != 0) sb.append(fog.decrypt(new byte[]{}, new byte[]{}));
        if (borderIndex != 0) sb.append(fog.decrypt(new byte[]{}, new byte[]{}));
        if (numFmtId != 0) sb.append(fog.decrypt(new byte[]{}, new byte[]{}));
        if (alignment != null) {
            sb.append(fog.decrypt(new byte[]{}, new byte[]{}));
            sb.append(alignment);
            sb.append(fog.decrypt(new byte[]{}, new byte[]{}));
        } else {
            sb.append(fog.decrypt(new byte[]{}, new byte[]{}));
        }
        return sb.toString();
    }

    /**
     * Returns a constant that writeWorkbook writes as the body of the first ZIP entry.
     */
    public static String docPropsPath() {
        return Decryptor.decrypt(new byte[]{}, new byte[]{});
    }

    public static String buildSheetXml(List<CategoryItem> inputEntries, ViewFactory classifier, ItemLabels pack, LocalizedLabels locale) {
        // Copies the input so a null list acts as empty and null items are dropped before any
        // counting.
        List<CategoryItem> entries = new ArrayList<>();
        if (inputEntries != null) {
            for (CategoryItem statEntry : inputEntries) if (statEntry != null) entries.add(statEntry);
        }
        // LinkedHashMap keeps groups in order of first appearance, and that order fixes both the
        // block order and the block start rows computed below; a null detail is grouped under "".
        LinkedHashMap<String, List<CategoryItem>> groupedByKey = new LinkedHashMap<>();
        for (CategoryItem entry : entries) {
            String key = entry.detail == null ? "" : entry.detail;
            List<CategoryItem> bucket = groupedByKey.get(key);
            if (bucket == null) {
                bucket = new ArrayList<>();
                groupedByKey.put(key, bucket);
            }
            bucket.add(entry);
        }

        String lang = ReportBuilder.getOsTag();
        // localeAvailable is false only when the OS tag equals one constant; it is passed to
        // chooseVariant for section headers but not for column headers, which always pass false.
        boolean localeAvailable = !Decryptor.decrypt(new byte[]{}, new byte[]{}).equals(lang);
        List<String> altNames = locale != null ? locale.getAltList() : headerList;
        List<String> sectionLabels = locale != null ? locale.getExtraList() : sectionList;
        int altCount = altNames.size();
        String[] altHeaders = new String[altCount];
        for (int i = 0; i < altCount; i++) {
            String key = altNames.get(i);
            // Without a locale, altNames is headerList itself, so headerNames[i] lines up by
            // position.
            altHeaders[i] = locale == null ? headerNames[i] :
                    localizedName(key, LocalizedLabels.chooseVariant(key == null ? "" : key, false, (String[]) locale.labelMap.get(key)));
        }

        int sectionCount = sectionLabels.size();
        String[] sectionHeaders = new String[sectionCount];
        // Nine fallbacks are built even when a locale is given, so systemKeys needs six entries;
        // without a locale, sectionList must have at most nine entries or the loop indexes past
        // this array.
        String[] fallbackSections = {pack.error, pack.warning, pack.info,
                systemKeys[0], systemKeys[1], systemKeys[2], systemKeys[3], systemKeys[4], systemKeys[5]};
        for (int i = 0; i < sectionCount; i++) {
            if (locale == null) {
                sectionHeaders[i] = fallbackSections[i];
            } else {
                String key = sectionLabels.get(i);
                String[] variants = (String[]) locale.labelMap.get(key);
                sectionHeaders[i] = LocalizedLabels.chooseVariant(key == null ? "" : key, localeAvailable, variants);
            }
        }

        String unknownLabel = locale != null
                ? locale.lookupVariant(Decryptor.decrypt(new byte[]{}, new byte[]{}), MessageParser.isPlaceholder("") ? MessageParser.defaultName() : "",
                localeAvailable) : MessageParser.isPlaceholder("") ? MessageParser.defaultName() : "";
        // extraColumns is 1 plus the total span of all sections; with nine sections of span 1 it
        // is 10, and lastColumn is then max(15, altNames.size()-1, 11), so 15 (column P) unless
        // there are more than 16 headers.
        int extraColumns = 1;
        for (int i = 0; i < sectionLabels.size(); i++) extraColumns += columnSpan(i);
        int lastColumn = Math.max(15, Math.max(altNames.size() - 1, extraColumns + 1));
        // When this header is absent, buildingIndex is -1 and each block count is written as a
        // plain number instead of a formula.
        int buildingIndex = altNames.indexOf(Decryptor.decrypt(new byte[]{}, new byte[]{}));

        // Each row here follows the same call pattern: a height in points through appendNumber,
        // the row's cells, then flush; the grid's row count must match the row numbers computed
        // below.
        GridBuilder sheet = new GridBuilder(0);
        sheet.appendNumber(25.5);
        sheet.appendText(0, 1, pack.title);
        sheet.addSpan(0, 7, 1);
        sheet.flush();
        sheet.appendNumber(0.0);
        sheet.flush();

        // Rows 1 to 6 are the title, spacer, totals, spacer, message and header rows, then one row
        // per counted item and one spacer, so the first block starts at row count + 8; with 3
        // counted items that is row 11.
        int detailStart = ReportBuilder.countItems(entries).size() + 8;
        ArrayList<Integer> detailStartRows = new ArrayList<>();
        for (List<CategoryItem> bucket : groupedByKey.values()) {
            detailStartRows.add(detailStart);
            // Each block uses a title, note and header row, one row per entry, and a spacer, hence
            // size + 4; a first block of 4 entries starting at 11 puts the next at 19.
            detailStart += bucket.size() + 4;
        }

        StringBuilder totalFormula = new StringBuilder();
        for (int row : detailStartRows) {
            if (totalFormula.length() > 0) totalFormula.append('+');
            // Column J (index 9) is where each block title row puts its entry count, so with
            // starts 11 and 19 the total becomes "J11+J19".
            totalFormula.append('J').append(row);
        }

        sheet.appendNumber(15.0);
        sheet.appendText(0, 2, pack.footer);
        sheet.addSpan(0, 1, 2);
        if (totalFormula.length() > 0) {
            // Every entry falls in exactly one bucket, so the block counts sum to entries.size(),
            // which is passed with the formula; with no entries there are no blocks and a plain 0
            // is written.
            sheet.appendEntry(2, totalFormula.toString(), entries.size(), 2);
        } else {
            sheet.appendLong(2, entries.size(), 2);
        }
        sheet.appendText(3, 3, String.format(Locale.US, pack.hint, UiHelper.formatCount(entries.size())));
        sheet.addSpan(3, 5, 3);
        sheet.flush();
        sheet.appendNumber(0.0);
        sheet.flush();
        sheet.appendNumber(24.0);
        sheet.appendText(0, 4, pack.message);
        sheet.addSpan(0, 7, 4);
        // Empty style-5 cells from column 8 through lastColumn carry the row's styling out to the
        // last sheet column.
        for (int col = 8; col <= lastColumn; col++) sheet.appendCell(col, 5);
        sheet.flush();
        sheet.appendNumber(30.0);
        sheet.appendText(0, 6, pack.buttonText);
        sheet.appendText(1, 6, pack.negativeText);
        sheet.appendText(2, 6, pack.positiveText);
        sheet.addSpan(2, 7, 6);
        sheet.flush();

        int lineIndex = 0;
        // countItems is called again here, so it must return the same items in the same order as
        // at the start-row calculation, or the block rows and the J references drift apart.
        for (Map.Entry<String, Integer> line : (List<Map.Entry<String, Integer>>) ReportBuilder.countItems(entries)) {
            // Rows alternate between styles 3 and 7, starting with 3.
            int style = lineIndex++ % 2 == 0 ? 3 : 7;
            String display = ReportBuilder.formatEntry(line.getKey(), classifier, lang);
            sheet.appendNumber(estimateRowHeight(91, display));
            sheet.appendLong(0, line.getValue(), style);
            sheet.appendText(1, style, line.getKey());
            sheet.appendText(2, style, display);
            sheet.addSpan(2, 7, style);
            sheet.flush();
        }
        sheet.appendNumber(0.0);
        sheet.flush();

        int blockIndex = 0;
        for (Map.Entry<String, List<CategoryItem>> block : groupedByKey.entrySet()) {
            String key = block.getKey();
            List<CategoryItem> blockEntries = block.getValue();
            String title = classifier == null ? key : classifier.resolveTitle(key);
            // A missing classifier, or a title that is null or blank, falls back to the raw group
            // key.
            if (title == null || title.trim().isEmpty()) title = key;
            int blockStart = detailStartRows.get(blockIndex);
            int firstRow = blockStart + 3;
            int lastRow = blockStart + 2 + blockEntries.size();
            String blockTitle = pack.getLabel(blockIndex) + Decryptor.decrypt(new byte[]{}, new byte[]{}) + title + Decryptor.decrypt(new byte[]{}, new byte[]{}) + blockEntries.size() + Decryptor.decrypt(new byte[]{}, new byte[]{});

            sheet.appendNumber(24.0);
            sheet.appendText(0, 4, blockTitle);
            sheet.addSpan(0, 7, 4);
            sheet.appendText(8, 8, pack.buttonText);
            if (buildingIndex >= 0) {
                String col = columnName(buildingIndex);
                // The count cell becomes a formula over the building column from the block's first
                // entry row to its last, with the block size passed alongside it.
                sheet.appendEntry(9, Decryptor.decrypt(new byte[]{}, new byte[]{}) + col + firstRow + Decryptor.decrypt(new byte[]{}, new byte[]{}) + col + lastRow + Decryptor.decrypt(new byte[]{}, new byte[]{}), blockEntries.size(), 9);
            } else {
                sheet.appendLong(9, blockEntries.size(), 9);
            }
            for (int col = 10; col <= lastColumn; col++) sheet.appendCell(col, 5);
            sheet.flush();

            String explanation = classificationNote(key, classifier);
            sheet.appendNumber(estimateRowHeight(124, explanation));
            sheet.appendText(0, 10, explanation);
            sheet.addSpan(0, 7, 10);
            sheet.flush();

            sheet.appendNumber(30.0);
            for (int i = 0; i < altCount; i++) sheet.appendText(i, 6, altHeaders[i]);
            sheet.flush();

            int entryIndex = 0;
            for (CategoryItem entry : blockEntries) {
                BannerHolder banner = parseRecord(entry, locale != null);
                // entryIndex is incremented here, so the first entry gets alternate false and
                // style 3, and the serial number written below is 1-based.
                boolean alternate = entryIndex++ % 2 == 1;
                int plainStyle = alternate ? 7 : 3;
                int specialStyle = alternate ? 12 : 11;
                sheet.appendNumber(33.75);

                for (int i = 0; i < altNames.size(); i++) {
                    String key2 = altNames.get(i);
                    if (Decryptor.decrypt(new byte[]{}, new byte[]{}).equals(key2)) {
                        sheet.appendLong(i, entryIndex, plainStyle);
                    } else if (Decryptor.decrypt(new byte[]{}, new byte[]{}).equals(key2)) {
                        sheet.appendText(i, specialStyle, (String) banner.context);
                    } else if (Decryptor.decrypt(new byte[]{}, new byte[]{}).equals(key2)) {
                        if (banner.hasContent()) sheet.appendLong(i, 1L, plainStyle);
                        else sheet.appendCell(i, plainStyle);
                    } else if (Decryptor.decrypt(new byte[]{}, new byte[]{}).equals(key2)) {
                        sheet.appendText(i, plainStyle, banner.getText());
                    } else {
                        String value = banner.lookup(key2);
                        // Only the column whose key equals titleLabel gets the alternate style
                        // pair 11/12; other looked-up values use 3/7.
                        sheet.appendText(i, titleLabel.equals(key2) ? specialStyle : plainStyle, value);
                    }
                }
                sheet.flush();
            }
            sheet.appendNumber(0.0);
            sheet.flush();
            blockIndex++;
        }

        LinkedHashMap<String, FrequencyCounter> summary = new LinkedHashMap<>();
        for (CategoryItem entry : entries) {
            // parseRecord runs a second time for each entry because the detail loop keeps no
            // results.
            BannerHolder banner = parseRecord(entry, locale != null);
            String groupName;
            StatsSnapshot custom = (StatsSnapshot) banner.payload;
            if (custom != null) {
                // An entry with a StatsSnapshot payload is grouped by its title unless showAll is
                // set, in which case it is left out of the summary.
                if (custom.showAll) continue;
                groupName = custom.title;
            } else if (locale != null) {
                ParsedEntry parsed = MessageParser.parseEntry(entry.body);
                if (parsed == null) continue;
                groupName = parsed.name;
            } else if (banner.shown || !hasSpecialKeys(banner)) {
                continue;
            } else {
                groupName = MessageParser.pickName(banner.getTranslation(sheetPartPath), banner.getTranslation(workbookPartPath));
            }

            FrequencyCounter counter = summary.get(groupName);
            if (counter == null) {
                counter = new FrequencyCounter(unknownLabel);
                summary.put(groupName, counter);
            }
            // The subtitle is taken from the first entry with a payload that reaches a counter
            // whose label is still empty.
            if (counter.label.isEmpty() && banner.payload != null) counter.label = ((StatsSnapshot) banner.payload).subtitle;
            counter.total++;
            for (String key : sectionLabels) counter.increment(key, banner.lookup(key));
        }

        sheet.appendNumber(24.0);
        sheet.appendText(0, 4, pack.summary);
        sheet.addSpan(0, lastColumn - 1, 4);
        sheet.appendCell(lastColumn, 5);
        sheet.flush();
        sheet.appendNumber(30.0);
        sheet.appendText(0, 6, pack.buttonText);
        sheet.appendText(1, 6, pack.extra);
        int labelCol = 2;
        for (int i = 0; i < sectionLabels.size(); i++) {
            sheet.appendText(labelCol, 6, sectionHeaders[i]);
            // Sections wider than one column are merged and labelCol moves by the span, so spans
            // [1, 2, 1] put labels at columns 2, 3 to 4, and 5.
            if (columnSpan(i) > 1) sheet.addSpan(labelCol, labelCol + columnSpan(i) - 1, 6);
            labelCol += columnSpan(i);
        }
        sheet.flush();

        // sheet.width is the number of rows written so far (it also sizes the final range), so the
        // next row number is width + 1.
        int summaryStart = sheet.width + 1;
        int summaryIndex = 0;
        long summaryTotal = 0;
        for (Map.Entry<String, FrequencyCounter> block : summary.entrySet()) {
            FrequencyCounter counter = block.getValue();
            int style = summaryIndex++ % 2 == 0 ? 3 : 7;
            int renderedCount = sectionLabels.size();
            String[] rendered = new String[renderedCount];
            for (int i = 0; i < renderedCount; i++) rendered[i] = counter.describe(sectionLabels.get(i));
            int lines = 1;
            for (String text : rendered) lines = Math.max(lines, text.split("\n", -1).length);
            // The tallest section text sets the height, with at least two lines: three lines give
            // 3 * 14.25 + 5.25 = 48.0 points, capped at the 409-point row limit.
            sheet.appendNumber(Math.min(409.0, Math.max(2, lines) * 14.25 + 5.25));
            sheet.appendLong(0, counter.total, style);
            summaryTotal += counter.total;
            // The label falls back from the counter's label to the group key and then to
            // unknownLabel.
            sheet.appendText(1, style, !counter.label.isEmpty() ? counter.label : !block.getKey().isEmpty() ? block.getKey() : unknownLabel);
            labelCol = 2;
            for (int i = 0; i < renderedCount; i++) {
                sheet.appendText(labelCol, style, rendered[i]);
                if (columnSpan(i) > 1) sheet.addSpan(labelCol, labelCol + columnSpan(i) - 1, style);
                labelCol += columnSpan(i);
            }
            sheet.flush();
        }
        int summaryEnd = sheet.width;
        sheet.appendNumber(19.5);
        // With no summary rows summaryEnd is summaryStart - 1, so a range formula would be
        // inverted; a plain 0 is written instead.
        if (summary.isEmpty()) {
            sheet.appendLong(0, 0L, 2);
        } else {
            sheet.appendEntry(0, Decryptor.decrypt(new byte[]{}, new byte[]{}) + summaryStart + Decryptor.decrypt(new byte[]{}, new byte[]{}) + summaryEnd + Decryptor.decrypt(new byte[]{}, new byte[]{}), summaryTotal, 2);
        }
        sheet.appendText(1, 2, pack.success);
        sheet.flush();
        sheet.appendNumber(0.0);
        sheet.flush();
        sheet.appendNumber(15.0);
        sheet.appendText(0, 13, pack.tag);
        sheet.flush();

        StringBuilder xml = new StringBuilder(((StringBuilder) sheet.buffer).length() + 4096);
        xml.append(styleHeader).append(Decryptor.decrypt(new byte[]{}, new byte[]{})).append(styleFooter).append(Decryptor.decrypt(new byte[]{}, new byte[]{})).append(styleBody).append(Decryptor.decrypt(new byte[]{}, new byte[]{}));
        // The range end uses the last column and the row count, at least 1, so 40 rows with
        // lastColumn 15 give P40.
        xml.append(Decryptor.decrypt(new byte[]{}, new byte[]{})).append(columnName(lastColumn)).append(Math.max(1, sheet.width));
        xml.append(Decryptor.decrypt(new byte[]{}, new byte[]{})).append(Decryptor.decrypt(new byte[]{}, new byte[]{})).append(Decryptor.decrypt(new byte[]{}, new byte[]{})).append(Decryptor.decrypt(new byte[]{}, new byte[]{}));
        for (int column = 0; column <= lastColumn; column++) {
            // Column definitions are 1-based in the XML, hence column + 1 for both bounds; columns
            // beyond the header list get width 14.
            int width = column < altNames.size() ? typeCodeOf(altNames.get(column)) : 14;
            xml.append(Decryptor.decrypt(new byte[]{}, new byte[]{})).append(column + 1).append(Decryptor.decrypt(new byte[]{}, new byte[]{})).append(column + 1).append(Decryptor.decrypt(new byte[]{}, new byte[]{})).append(width).append(Decryptor.decrypt(new byte[]{}, new byte[]{}));
        }
        xml.append(Decryptor.decrypt(new byte[]{}, new byte[]{}));
        xml.append((StringBuilder) sheet.buffer);
        xml.append(Decryptor.decrypt(new byte[]{}, new byte[]{}));
        List<String> rows = (List<String>) sheet.rows;
        // The list in sheet.rows is written with its count only when it has at least one entry,
        // and the count must equal the number of items that follow.
        if (!rows.isEmpty()) {
            xml.append(Decryptor.decrypt(new byte[]{}, new byte[]{})).append(rows.size()).append(Decryptor.decrypt(new byte[]{}, new byte[]{}));
            for (String row : rows) {
                xml.append(Decryptor.decrypt(new byte[]{}, new byte[]{})).append(row).append(Decryptor.decrypt(new byte[]{}, new byte[]{}));
            }
            xml.append(Decryptor.decrypt(new byte[]{}, new byte[]{}));
        }
        xml.append(Decryptor.decrypt(new byte[]{}, new byte[]{})).append(Decryptor.decrypt(new byte[]{}, new byte[]{}));
        return xml.toString();
    }

    // Estimates a row height in points from the wrapped line count of the text.
    public static double estimateRowHeight(int columnWidth, String text) {
        // With width 91 a line holds max(20, 65) = 65 chars, so a 130-char line counts as 2 lines;
        // every line, even an empty one, counts at least 1.
        int charsPerLine = Math.max(20, (int) (columnWidth * 0.72));
        String[] lines = (text == null ? "" : text).split("\n", -1);
        int wrappedLines = 0;
        for (String line : lines) {
            wrappedLines += Math.max(1, (line.length() + charsPerLine - 1) / charsPerLine);
        }
        // Two lines give 2 * 14.25 + 5.25 = 33.75 points, the same height used for detail entry
        // rows; the result is capped at 409 points.
        return Math.min(409.0, Math.max(1, wrappedLines) * 14.25 + 5.25);
    }

    public static int columnSpan(int index) {
        int[] spans = columnSpans;
        return index < spans.length ? spans[index] : 1;
    }

    public static void writeZipEntry(ZipOutputStream zip, String path, String content) throws IOException {
        zip.putNextEntry(new ZipEntry(path));
        // Content is always encoded as UTF-8 bytes, and each entry is closed before the next
        // putNextEntry.
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    public static String buildContentTypes() {
        String stylesPrefix = Decryptor.decrypt(new byte[]{}, new byte[]{});
        String stylesSection = Decryptor.decrypt(new byte[]{}, new byte[]{});
        String repeatedPart = Decryptor.decrypt(new byte[]{}, new byte[]{});
        // repeatedPart is inserted four times between five constant pieces.
        String repeatedBlock = Decryptor.decrypt(new byte[]{}, new byte[]{}) + repeatedPart + Decryptor.decrypt(new byte[]{}, new byte[]{}) + repeatedPart
                + Decryptor.decrypt(new byte[]{}, new byte[]{}) + repeatedPart
                + Decryptor.decrypt(new byte[]{}, new byte[]{}) + repeatedPart
                + Decryptor.decrypt(new byte[]{}, new byte[]{});
        String primaryAlignment = Decryptor.decrypt(new byte[]{}, new byte[]{});
        String secondaryAlignment = Decryptor.decrypt(new byte[]{}, new byte[]{});
        String tertiaryAlignment = Decryptor.decrypt(new byte[]{}, new byte[]{});
        // Emits fourteen style records at positions 0 to 13, the same range as the style numbers
        // passed to sheet cells in buildSheetXml; a new style number there needs a record at the
        // matching position here, and reordering these calls changes the look of every cell that
        // uses the shifted positions.
        String styleEntries = Decryptor.decrypt(new byte[]{}, new byte[]{}) + buildStyleEntry(0, 0, 0, 0, null)
                + buildStyleEntry(0, 1, 0, 0, null) + buildStyleEntry(0, 2, 0, 1, primaryAlignment) + buildStyleEntry(0, 0, 0, 1, primaryAlignment) + buildStyleEntry(0, 3, 2, 1, tertiaryAlignment)
                + buildStyleEntry(0, 0, 2, 0, null) + buildStyleEntry(0, 4, 3, 1, secondaryAlignment) + buildStyleEntry(0, 0, 4, 1, primaryAlignment) + buildStyleEntry(0, 4, 2, 1, secondaryAlignment)
                + buildStyleEntry(0, 3, 2, 1, secondaryAlignment) + buildStyleEntry(0, 0, 5, 1, primaryAlignment) + buildStyleEntry(49, 0, 0, 1, primaryAlignment) + buildStyleEntry(49, 0, 4, 1, primaryAlignment)
                + buildStyleEntry(0, 5, 0, 0, null) + Decryptor.decrypt(new byte[]{}, new byte[]{});
        return Decryptor.decrypt(new byte[]{}, new byte[]{}) + stylesPrefix + stylesSection + repeatedBlock + Decryptor.decrypt(new byte[]{}, new byte[]{}) + styleEntries + Decryptor.decrypt(new byte[]{}, new byte[]{});
    }
}
