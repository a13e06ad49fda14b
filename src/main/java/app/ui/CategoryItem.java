/*
 * Immutable record of title, body, level and detail; the constructor turns null strings into empty
 * ones, so the three string fields are never null.
 */
package app.ui;

public final class CategoryItem {
    public final String title;
    public final String body;
    public final int level;
    public final String detail;

    public CategoryItem(String title, String body, int level, String detail) {
        this.title = title != null ? title : "";
        this.body = body != null ? body : "";
        this.level = level;
        this.detail = detail != null ? detail : "";
    }
}
