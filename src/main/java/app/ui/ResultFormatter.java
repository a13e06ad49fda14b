/*
 * Turns raw response text into display text using regular expressions and fixed strings decrypted
 * at runtime. formatAll formats each StatEntry through formatEntry, which cleans the title and
 * body. formatEntry and formatSection both pass the body through normalizeNewlines, cleanText and
 * stripHeader, then drop leading lines that match a skip pattern and pass the rest through
 * formatLine. Blank-line runs are collapsed with a decrypted pattern and the result is trimmed.
 * The two entry points apply the steps in different orders: formatSection strips the header from
 * the raw text first, whereas formatEntry normalizes and cleans before stripping.
 */
package app.ui;

import java.util.List;

/**
 * Formats raw response text into plain text for display.
 */
public abstract class ResultFormatter {

    /**
     * Pattern for leading lines that formatSection discards before formatting; matched against
     * each trimmed line with String.matches, so it must describe the whole line.
     */
    public static final String SKIP_PATTERN;
    /**
     * Exact text, compared after trimming, of the line that opens the block stripHeader removes.
     */
    public static final String HEADER_LINE;

    static {
        SKIP_PATTERN = Decryptor.fogger.decrypt(
                new byte[]{},
                new byte[]{}
        );
        HEADER_LINE = Decryptor.fogger.decrypt(
                new byte[]{},
                new byte[]{}
        );
    }

    /**
     * Drops lines matching any of three filter patterns, rewrites lines
     * matching a fourth pattern and collapses runs of blank lines.
     */
    public static String cleanText(String raw) {
        // Null and empty input both give an empty string rather than null.
        if (raw == null || raw.isEmpty()) return "";
        StringBuilder out = new StringBuilder();
        // Carriage returns are removed before splitting; the -1 limit keeps trailing empty
        // strings, so trailing blank lines survive until the final collapse and trim.
        for (String line : raw.replace("\r", "").split("\n", -1)) {
            String trimmed = line.trim();
            // Filters test the trimmed line, but kept lines are appended untrimmed, so their
            // original indentation is preserved.
            if (trimmed.matches(Decryptor.fogger.decrypt(
                    new byte[]{},
                    new byte[]{}
            )) || trimmed.matches(Decryptor.fogger.decrypt(
                    new byte[]{},
                    new byte[]{}
            )) || trimmed.matches(Decryptor.fogger.decrypt(
                    new byte[]{},
                    new byte[]{}
            ))) continue;
            // keep the text after the first colon behind a fixed prefix
            if (trimmed.matches(Decryptor.fogger.decrypt(
                    new byte[]{},
                    new byte[]{}
            ))) {
                // The colon is searched in the untrimmed line; a line with no colon keeps its full
                // text before the pattern removal and prefix below.
                int colon = line.indexOf(':');
                if (colon >= 0) line = line.substring(colon + 1);
                // The rewritten line becomes the fixed prefix plus the remainder with every match
                // of another pattern removed and then trimmed.
                line = Decryptor.fogger.decrypt(
                        new byte[]{},
                        new byte[]{}
                ) +
                        line.replaceAll(Decryptor.fogger.decrypt(
                                new byte[]{},
                                new byte[]{}
                        ), "")
                                .trim();
            }
            // Separators go only between lines, so the result never starts with an added newline.
            if (out.length() > 0) out.append('\n');
            out.append(line);
        }
        // The collapse runs on the joined text, so it can see blank-line runs that span several
        // input lines.
        return out.toString().replaceAll(
                        Decryptor.fogger.decrypt(
                                new byte[]{},
                                new byte[]{}
                        ), "\n\n")
                .trim();
    }

    /**
     * Formats each entry and joins the non-empty results with blank lines.
     */
    public static String formatAll(List sections) {
        // Null or empty lists yield an empty string.
        if (sections == null || sections.isEmpty()) return "";
        StringBuilder out = new StringBuilder();
        // The raw List is cast to List<StatEntry>, so an element of any other type throws
        // ClassCastException as the loop reaches it; null elements are skipped.
        for (StatEntry section : (List<StatEntry>) sections) {
            if (section == null) continue;
            // Each entry's label becomes the heading and its subtitle the body.
            String formatted = formatEntry(section.label, section.subtitle);
            // Entries whose formatted text is empty add nothing, not even a separator, so no stray
            // blank lines appear between sections.
            if (formatted.isEmpty()) continue;
            if (out.length() > 0) out.append("\n\n");
            out.append(formatted);
        }
        return out.toString();
    }

    /**
     * Formats one section: clean lines plus an optional plain title above body text.
     */
    public static String formatEntry(String heading, String rawBody) {
        // A null heading counts as empty and produces no title line.
        String title = normalizeNewlines(heading == null ? "" : heading)
                               .trim();
        // Only a comma after the first character truncates; e.g. "Total, today" becomes "Total",
        // while ", today" keeps its text because indexOf returns 0.
        int truncateAt = title.indexOf(',');
        if (truncateAt > 0) title = title.substring(0, truncateAt).trim();

        String raw = normalizeNewlines(rawBody == null ? "" : rawBody);
        // Here cleanText runs before stripHeader, so the header start and end lines are checked
        // against text that the line filters have already changed.
        String[] lines = stripHeader(cleanText(raw)).replace(
                        "\r",
                        ""
                )
                                 .split("\n", -1);
        // Leading lines that match the decrypted skip pattern are dropped; the first line that
        // does not match ends the skipping, and later matching lines are kept.
        int i = 0;
        while (i < lines.length && lines[i].trim()
                                           .matches(
                                                   Decryptor.fogger.decrypt(
                                                           new byte[]{},
                                                           new byte[]{}
                                                   )))
            i++;

        StringBuilder body = new StringBuilder();
        for (; i < lines.length; i++) {
            if (body.length() > 0) body.append('\n');
            body.append(formatLine(lines[i]));
        }
        // Collapsing blank-line runs and trimming here means a body of only blank lines turns into
        // an empty text.
        String text = body.toString().replaceAll(
                Decryptor.fogger.decrypt(
                        new byte[]{},
                        new byte[]{}
                ), "\n\n")
                              .trim();

        // Without a title, only the body is returned, which may itself be empty.
        if (title.isEmpty()) return text;

        // The title gets a fixed decrypted prefix, and the body follows on the next line only when
        // it is non-empty.
        return Decryptor.fogger.decrypt(
                new byte[]{},
                new byte[]{}
        ) +
                title +
                (text.isEmpty() ? "" : "\n" + text);
    }

    /**
     * Applies a fixed sequence of first-match replacements to a line.
     */
    public static String formatLine(String line) {
        if (line == null) return "";
        // Six regex replacements run in sequence, each on the previous output, so reordering them
        // can change which text a later pattern sees; replaceFirst treats '$' and '\' in each
        // replacement as special.
        return line.replaceFirst(
                        Decryptor.fogger.decrypt(
                                new byte[]{},
                                new byte[]{}
                        ),
                        Decryptor.fogger.decrypt(
                                new byte[]{},
                                new byte[]{}
                        ))
                   .replaceFirst(
                           Decryptor.fogger.decrypt(
                                   new byte[]{},
                                   new byte[]{}
                           ),
                           Decryptor.fogger.decrypt(
                                   new byte[]{},
                                   new byte[]{}
                           ))
                   .replaceFirst(
                           Decryptor.fogger.decrypt(
                                   new byte[]{},
                                   new byte[]{}
                           ),
                           Decryptor.fogger.decrypt(
                                   new byte[]{},
                                   new byte[]{}
                           ))
                   .replaceFirst(
                           Decryptor.fogger.decrypt(
                                   new byte[]{},
                                   new byte[]{}
                           ),
                           Decryptor.fogger.decrypt(
                                   new byte[]{},
                                   new byte[]{}
                           ))
                   .replaceFirst(
                           Decryptor.fogger.decrypt(
                                   new byte[]{},
                                   new byte[]{}
                           ),
                           Decryptor.fogger.decrypt(
                                   new byte[]{},
                                   new byte[]{}
                           ))
                   .replaceFirst(
                           Decryptor.fogger.decrypt(
                                   new byte[]{},
                                   new byte[]{}
                           ),
                           Decryptor.fogger.decrypt(
                                   new byte[]{},
                                   new byte[]{}
                           ));
    }

    /**
     * Formats a single response section for plain-text display: removes the
     * header block, cleans the lines and skips leading lines that match
     * {@link #SKIP_PATTERN}.
     */
    public static String formatSection(String raw) {
        // Null and empty input give an empty string.
        if (raw == null || raw.isEmpty()) return "";
        // The header is stripped from the raw text before normalizeNewlines runs, so encoded line
        // breaks inside the header are not yet real lines when stripHeader looks for its start and
        // end.
        String[] lines = cleanText(normalizeNewlines(stripHeader(raw))).replace(
                                                                               "\r",
                                                                               ""
                                                                       )
                                                                       .split(
                                                                               "\n",
                                                                               -1
                                                                       );
        // Like formatEntry, only the leading run of lines matching SKIP_PATTERN is removed.
        int i = 0;
        while (i < lines.length && lines[i].trim()
                                           .matches(SKIP_PATTERN)) i++;

        StringBuilder out = new StringBuilder();
        for (; i < lines.length; i++) {
            if (out.length() > 0) out.append('\n');
            out.append(formatLine(lines[i]));
        }
        // The joined lines get the same blank-line collapse and trim as formatEntry's body.
        return out.toString()
                  .replaceAll(
                          Decryptor.fogger.decrypt(
                                  new byte[]{},
                                  new byte[]{}
                          ),
                          "\n\n"
                  )
                  .trim();
    }

    /**
     * Replaces two encoded sequences with a line feed and a carriage return.
     */
    public static String normalizeNewlines(String s) {
        // Null becomes an empty string, so the callers never have to check for null themselves.
        if (s == null) return "";
        // The first sequence is replaced before the second, so text produced by the first
        // replacement is then exposed to the second.
        return s.replace(
                        Decryptor.fogger.decrypt(
                                new byte[]{32, -14},
                                new byte[]{}
                        ),
                        "\n")
                .replace(
                        Decryptor.fogger.decrypt(
                                new byte[]{},
                                new byte[]{}
                        ),
                        "\r");
    }

    /**
     * Removes the block that starts at the line equal to {@link #HEADER_LINE}
     * and lasts until a line matches the end pattern.
     */
    public static String stripHeader(String raw) {
        // Unlike the other methods, null input is returned as null and empty input unchanged.
        if (raw == null || raw.isEmpty()) return raw;
        StringBuilder kept = new StringBuilder();
        // True from the header start line until a line matches the end pattern; an unterminated
        // header drops everything after its start.
        boolean inHeader = false;
        for (String line : raw.replace("\r", "")
                               .split("\n", -1)) {
            String trimmed = line.trim();
            // The start line is only recognized outside a header and is itself always dropped, so
            // a second start line inside a header is treated as a header line.
            if (!inHeader && trimmed.equals(HEADER_LINE)) {
                inHeader = true;
                continue;
            }
            // The end line clears the flag before the skip check below, so the end line itself is
            // kept in the output.
            if (inHeader && trimmed.matches(
                    Decryptor.fogger.decrypt(
                            new byte[]{},
                            new byte[]{}
                    ))) {
                inHeader = false;
            }
            if (inHeader) continue;
            if (kept.length() > 0) kept.append('\n');
            kept.append(line);
        }
        // The result is collapsed but not trimmed, unlike the other methods' output.
        return kept.toString()
                   .replaceAll(
                           Decryptor.fogger.decrypt(
                                   new byte[]{},
                                   new byte[]{}
                           ),
                           "\n\n");
    }
}
