/*
 * Holds one searchable message with its position. It builds a lowercase search text from a
 * decrypted prefix, the title and the cleaned body, and caches it after first use.
 */
package app.ui;

import java.util.Locale;

public final class SearchEntry {
    public final int index;
    public final String title;
    public final String body;
    public final int kind;
    public final String source;
    public volatile String cachedText;

    public SearchEntry(String title, String body, int kind, String source, int index) {
        this.index = index;
        // Null title or body become empty, so a missing title is not appended as the text null.
        this.title = title == null ? "" : title;
        this.body = body == null ? "" : body;
        this.kind = kind;
        this.source = source;
    }

    public final String searchText() {
        String cachedText = this.cachedText;
        if (cachedText == null) {
            byte[] emptyBytes = {};
            cachedText = (StringDecryptor.fog.decrypt(emptyBytes, new byte[]{}) + title + "\n"
                    + ShareText.stripSection(ShareText.cleanLines(body))).toLowerCase(Locale.ROOT);
            this.cachedText = cachedText;
        }
        return cachedText;
    }
}
