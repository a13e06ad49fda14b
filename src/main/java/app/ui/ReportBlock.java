/*
 * Turns a title, a list of CategoryItem records, fallback text and source text into one report
 * string. Section building is handed to ReportBuilder, text cleanup to ShareText and list
 * formatting to RecordFormatter. The fields have loose types, but render casts title, fallbackText
 * and sourceText to String, items to a List of CategoryItem and provider to ViewFactory. They must
 * hold those types before render runs.
 */
package app.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReportBlock {
    public Serializable title;
    public Serializable fallbackText;
    public Object items;
    public Serializable sourceText;
    public Object provider;

    public ReportBlock() {
        title = new int[10];
        fallbackText = new int[10];
        sourceText = new int[10];
        provider = new int[10];
        items = new int[10];
    }

    public ReportBlock(int unused) {
    }

    public final String render() {
        List<CategoryItem> list = (List<CategoryItem>) this.items;
        boolean empty = list.isEmpty();
        String fallbackText2 = (String) this.fallbackText;
        int i = 0;
        // The flag i marks the case with no items and blank fallback text. If the title is also
        // null, the cleaned source text is returned and all section building is skipped.
        if (empty && fallbackText2.trim().isEmpty()) {
            i = 1;
        }
        String title2 = (String) this.title;
        if (title2 == null && i != 0) {
            String sourceText2 = (String) this.sourceText;
            if (!sourceText2.trim().isEmpty()) {
                return ShareText.stripSection(ShareText.cleanLines(sourceText2)).trim();
            }
        }
        boolean z = title2 == null;
        String str = "";
        // Fallback text is used only when there is no title. With a title, text stays empty and
        // cannot stand in for an empty section.
        String text = z ? fallbackText2 : str;
        String displayTitle = title2;
        if (title2 == null) {
            displayTitle = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
        }
        ViewFactory viewFactory = (ViewFactory) this.provider;
        ArrayList<CategoryItem> arrayList = new ArrayList<>();
        if (list != null) {
            for (CategoryItem ci : list) {
                if (ci != null) {
                    arrayList.add(ci);
                }
            }
        }
        String section;
        // With no title, the items are grouped by detail into a full report. With a title, they
        // form one section under that title, so three non-null items give a count of 3.
        if (arrayList.isEmpty()) {
            section = str;
        } else if (title2 == null) {
            section = ReportBuilder.buildReport(arrayList, viewFactory);
        } else {
            section = ReportBuilder.buildSection(title2, arrayList.size(), ShareText.joinSections(arrayList), viewFactory);
        }
        // If the items produced nothing, the cleaned fallback text becomes the section.
        if (section.isEmpty() && text != null && !text.trim().isEmpty()) {
            String fallbackSection = ShareText.stripSection(ShareText.cleanLines(text));
            if (fallbackSection == null) {
                section = str;
            } else {
                section = fallbackSection.trim();
            }
        }
        String formatted;
        if (!arrayList.isEmpty()) {
            formatted = RecordFormatter.formatList(arrayList);
        } else {
            formatted = RecordFormatter.formatText(text);
        }
        ReportBlock result = new ReportBlock(0);
        String resultTitle = displayTitle;
        if (resultTitle == null) {
            resultTitle = str;
        }
        result.title = resultTitle;
        if (title2 == null) {
            title2 = str;
        }
        result.fallbackText = title2;
        result.items = Collections.unmodifiableList(new ArrayList<>(arrayList));
        if (section == null) {
            section = str;
        }
        result.sourceText = section;
        if (formatted == null) {
            formatted = str;
        }
        result.provider = formatted;
        // Without a title, the section comes before the formatted list. With a title, joinSections
        // puts the formatted list first.
        String trimOrEmpty = ReportBuilder.trimOrEmpty(title2.isEmpty() ? ReportBuilder.joinNonEmpty(section, formatted) : ReportBuilder.joinSections(section, formatted));
        if (!trimOrEmpty.isEmpty()) {
            // The footer is added only when the text does not already contain
            // ReportBuilder.sectionTitle.
            return trimOrEmpty.contains(ReportBuilder.sectionTitle) ? trimOrEmpty : trimOrEmpty + ReportBuilder.footer;
        }
        return str;
    }
}
