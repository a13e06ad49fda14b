/*
 * Builds a report string for a set of StatEntry results from loosely typed fields. format casts
 * them, so the caller must set text, fallback and details to String, classifier to ViewFactory and
 * entries to a List. format returns either a cleaned details snapshot or a summary of the non-null
 * entries, falling back to cleaned fallback text. It adds a meta label and has ResultFormatter2
 * compose the final string with a footer.
 */
package app.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImeiReport {
    public Serializable text;
    public Serializable fallback;
    public Serializable details;
    public Object classifier;
    public Object entries;

    public ImeiReport() {
        text = new int[10];
        fallback = new int[10];
        details = new int[10];
        classifier = new int[10];
        entries = new int[10];
    }

    public final String format() {
        List entries = (List) this.entries;
        Serializable fallback = this.fallback;
        // The early return applies only when there are no entries, the fallback is blank and the
        // title is null; a non-blank details string is then cleaned, header-stripped and trimmed.
        boolean emptyLineFallback = entries.isEmpty() && ((String) fallback).trim().isEmpty();
        String text = (String) this.text;
        if (emptyLineFallback && text == null) {
            String snapshot = (String) this.details;
            if (!snapshot.trim().isEmpty()) {
                String cleaned = ResultFormatter.cleanText(snapshot);
                return ResultFormatter.stripHeader(cleaned).trim();
            }
        }

        // When a title exists the fallback becomes empty, so the fallback branch below can only
        // run for a null title. resolvedText replaces a null title with a decrypted default.
        String normalizedFallback = text == null ? (String) fallback : "";
        String resolvedText = text != null ? text : Decryptor.fogger.decrypt(new byte[0], new byte[0]);
        ViewFactory resolvedClassifier = (ViewFactory) this.classifier;

        // Null list elements are dropped; for example [a, null, b] leaves two entries.
        ArrayList<StatEntry> validEntries = new ArrayList<StatEntry>();
        if (entries != null) {
            for (StatEntry each : (List<StatEntry>) entries) {
                if (each != null) {
                    validEntries.add(each);
                }
            }
        }

        String summary;
        // No entries gives an empty summary, a null title uses formatResults, and a titled report
        // uses formatGroup with the count and a header from formatAll.
        if (validEntries.isEmpty()) {
            summary = "";
        } else if (text == null) {
            summary = ResultFormatter2.formatResults(validEntries, resolvedClassifier);
        } else {
            String header = ResultFormatter.formatAll(validEntries);
            summary = ResultFormatter2.formatGroup(text, validEntries.size(), header, resolvedClassifier);
        }

        if (summary.isEmpty()
                && normalizedFallback != null
                && !normalizedFallback.trim().isEmpty()) {
            String cleaned = ResultFormatter.cleanText(normalizedFallback);
            String stripped = ResultFormatter.stripHeader(cleaned);
            summary = stripped == null ? "" : stripped.trim();
        }

        // The meta label comes from the entries when any exist, and otherwise from the fallback
        // text.
        String meta = !validEntries.isEmpty()
                ? UiHelper.buildMetaLabel(validEntries)
                : UiHelper.buildMetaLabelFromText(normalizedFallback);

        ImeiReport snapshot = new ImeiReport(0);
        snapshot.text = resolvedText == null ? "" : resolvedText;
        if (text == null) {
            text = "";
        }
        snapshot.fallback = text;
        snapshot.entries = Collections.unmodifiableList(new ArrayList<StatEntry>(validEntries));
        if (summary == null) {
            summary = "";
        }
        snapshot.details = summary;
        if (meta == null) {
            meta = "";
        }
        snapshot.classifier = meta;

        String footerMarker = ResultFormatter2.FOOTER_MARKER;
        // text was turned into "" above, so an untitled report uses composeUntitled.
        String report = ResultFormatter2.finalizeReport(text.isEmpty()
                ? ResultFormatter2.composeUntitled(summary, meta)
                : ResultFormatter2.composeTitled(summary, meta));
        // An empty report returns "". Otherwise FOOTER is appended only if FOOTER_MARKER is not
        // already in the report, so the footer never appears twice.
        return !report.isEmpty() ? report.contains(footerMarker) ? report : report + ResultFormatter2.FOOTER : "";
    }

    public ImeiReport(int ignored) {}
}
