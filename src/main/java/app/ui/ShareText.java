package app.ui;

import com.github.megatronking.stringfog.xor.StringFogImpl;

import java.util.List;

/** Text transforms that turn stored result text into its copy/share form. */
public abstract class ShareText {

    // cleans section body into export form and puts the title line on top
    public static String formatSection(String title, String body) {
        String cleanTitle = restoreNewlines(title != null ? title : "").trim();
        int comma = cleanTitle.indexOf(',');
        if (comma > 0) cleanTitle = cleanTitle.substring(0, comma).trim();

        StringFogImpl fog = LoadImeiFromPreferences.fog;
        // convert body to lines for rendering
        String[] lines = stripSection(cleanLines(restoreNewlines(body != null ? body : "")))
                .replace("\r", "").split("\n", -1);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // skips leading lines that match the pattern
        while (i < lines.length && lines[i].trim().matches(fog.decrypt(new byte[]{}, new byte[]{}))) i++;
        for (; i < lines.length; i++) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(replaceMarkers(lines[i]));
        }
        // join the kept lines
        String cleanBody = sb.toString().replaceAll(fog.decrypt(new byte[]{}, new byte[]{}), "\n\n").trim();
        String rendered = cleanBody;
        // render header + body
        if (!cleanTitle.isEmpty()) rendered = fog.decrypt(new byte[]{}, new byte[]{}) + cleanTitle + (!cleanBody.isEmpty() ? "\n" + cleanBody : "");
        return rendered;
    }

    // removes header lines and formats body
    public static String formatBody(String body) {
        if (body.isEmpty()) return "";
        String formatted;
        formatted = cleanLines(restoreNewlines(stripSection(body)));
        // bring to lines
        String[] lines = formatted.replace("\r", "").split("\n", -1);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // skips header lines
        while (i < lines.length && lines[i].trim().matches(HEADER_LINE)) i++;
        for (; i < lines.length; i++) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(replaceMarkers(lines[i]));
        }
        formatted = sb.toString();
        // join
        formatted = formatted.replaceAll(LoadImeiFromPreferences.fog.decrypt(new byte[]{}, new byte[]{}), "\n\n");
        return formatted.trim();
    }

    // applies the fixed first-match replacements to one line
    public static String replaceMarkers(String line) {
        if (line == null) return "";
        StringFogImpl fog = LoadImeiFromPreferences.fog;
        String mapped = line;
        mapped = mapped.replaceFirst(fog.decrypt(new byte[]{}, new byte[]{}), fog.decrypt(new byte[]{}, new byte[]{}));
        mapped = mapped.replaceFirst(fog.decrypt(new byte[]{}, new byte[]{}), fog.decrypt(new byte[]{}, new byte[]{}));
        mapped = mapped.replaceFirst(fog.decrypt(new byte[]{}, new byte[]{}), fog.decrypt(new byte[]{}, new byte[]{}));
        mapped = mapped.replaceFirst(fog.decrypt(new byte[]{}, new byte[]{}), fog.decrypt(new byte[]{}, new byte[]{}));
        mapped = mapped.replaceFirst(fog.decrypt(new byte[]{}, new byte[]{}), fog.decrypt(new byte[]{}, new byte[]{}));
        mapped = mapped.replaceFirst(fog.decrypt(new byte[]{}, new byte[]{}), fog.decrypt(new byte[]{}, new byte[]{}));
        return mapped;
    }

    public static String joinSections(List visibleSections) {
        if (visibleSections == null || visibleSections.isEmpty()) return "";

        StringBuilder sb = new StringBuilder();

        for (CategoryItem section : (List<CategoryItem>) visibleSections) {
            if (section == null) continue;

            String block = formatSection(section.title, section.body);
            if (block.isEmpty()) continue;

            if (sb.length() > 0) sb.append("\n\n");
            sb.append(block);
        }

        return sb.toString();
    }

    public static final String HEADER_LINE;
    // line that opens the block removed by stripSection
    public static final String SEP;

    static {
        StringFogImpl fog = LoadImeiFromPreferences.fog;
        HEADER_LINE = fog.decrypt(new byte[]{}, new byte[]{});
        SEP = fog.decrypt(new byte[]{}, new byte[]{});
    }

    // normalise line endings, drop lines matching the filters and rewrite matching lines
    public static String cleanLines(String text) {
        if (text == null || text.isEmpty()) return "";

        StringFogImpl fog = LoadImeiFromPreferences.fog;
        StringBuilder sb = new StringBuilder();
        for (String line : text.replace("\r", "").split("\n", -1)) {
            String trimmed = line.trim();
            if (trimmed.matches(fog.decrypt(new byte[]{}, new byte[]{}))
                    || trimmed.matches(fog.decrypt(new byte[]{}, new byte[]{}))
                    || trimmed.matches(fog.decrypt(new byte[]{}, new byte[]{}))) {
                continue;
            }
            // keep what follows the first colon, cleaned and given a fixed prefix
            if (trimmed.matches(fog.decrypt(new byte[]{}, new byte[]{}))) {
                int colon = line.indexOf(':');
                if (colon >= 0) line = line.substring(colon + 1);
                String val = line.replaceAll(fog.decrypt(new byte[]{}, new byte[]{}), "").trim();
                line = fog.decrypt(new byte[]{}, new byte[]{}) + val;
            }
            if (sb.length() > 0) sb.append('\n');
            sb.append(line);
        }
        String out = sb.toString();
        out = out.replaceAll(fog.decrypt(new byte[]{}, new byte[]{}), "\n\n");
        return out.trim();
    }

    // restore stored newline and carriage-return markers
    public static String restoreNewlines(String text) {
        if (text == null) return "";
        StringFogImpl fog = LoadImeiFromPreferences.fog;
        return text.replace(fog.decrypt(new byte[]{-58, -73}, new byte[]{}), "\n")
                .replace(fog.decrypt(new byte[]{}, new byte[]{}), "\r");
    }

    // drops the block that starts at a SEP line, up to the next line matching the end pattern
    public static String stripSection(String text) {
        if (text == null || text.isEmpty()) return text;

        StringBuilder sb = new StringBuilder();
        // skipping = true means we've passed marker, false means we're outside it
        boolean skipping = false;
        for (String line : text.replace("\r", "").split("\n", -1)) {
            String trimmed = line.trim();
            if (!skipping && trimmed.equals(SEP)) {
                skipping = true;
                continue;
            }
            if (skipping && trimmed.matches(LoadImeiFromPreferences.fog.decrypt(new byte[]{}, new byte[]{}))) {
                skipping = false;
            }
            if (!skipping) {
                if (sb.length() > 0) sb.append('\n');
                sb.append(line);
            }
        }
        String out = sb.toString();
        return out.replaceAll(LoadImeiFromPreferences.fog.decrypt(new byte[]{}, new byte[]{}), "\n\n");
    }
}
