package app.ui;

import java.util.ArrayList;

public final class BarcodeMetadata {
    public final ArrayList names;
    public final ArrayList codes;
    public final ArrayList urls;
    public final String author;
    public final String date;
    public final String category;
    public final String summary;
    public final String suffix;
    public final String displayName;

    public BarcodeMetadata(ArrayList names, ArrayList codes, ArrayList urls, String author, String date, String category, String summary, String preview) {
        this.names = names;
        this.codes = codes;
        this.urls = urls;
        this.author = author;
        this.date = date;
        this.category = category;
        this.summary = summary;
        this.suffix = "";
        String safePreview;
        if (preview != null && !preview.trim().isEmpty()) {
            safePreview = preview.trim();
        } else {
            byte[] b0 = {};
            byte[] b1 = {};
            safePreview = StringDecryptor.fog.decrypt(b0, b1);
        }
        this.displayName = safePreview;
    }
}
