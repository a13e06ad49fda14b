/*
 * Immutable set of display strings for one item, with every null argument replaced by an empty
 * string or empty array so readers need no null checks. getLabel returns a column's explicit
 * label, or otherwise builds one from the column's one-based number.
 */
package app.ui;

import java.util.Locale;

public final class ItemLabels {
    public final String title, subtitle, footer,
                        hint, message,
                        buttonText, negativeText, positiveText;
    public final String[] labels;
    public final String labelFormat;

    public final String summary, extra, error;
    public final String warning, info, success;
    public final String tag;

    public ItemLabels(
            String title, String subtitle, String footer,
            String hint, String message,
            String buttonText, String negativeText, String positiveText,
            String[] labels, String labelFormat,
            String summary, String extra, String error,
            String warning, String info, String success,
            String tag) {
        this.title = title != null ? title : "";
        this.subtitle = subtitle != null ? subtitle : "";
        this.footer = footer != null ? footer : "";
        this.hint = hint != null ? hint : "";
        this.message = message != null ? message : "";
        this.buttonText = buttonText != null ? buttonText : "";
        this.negativeText = negativeText != null ? negativeText : "";
        this.positiveText = positiveText != null ? positiveText : "";
        // An empty array makes every getLabel call fall through to the generated label.
        this.labels = labels != null ? labels : new String[0];
        this.labelFormat = labelFormat != null ? labelFormat : "";
        this.summary = summary != null ? summary : "";
        this.extra = extra != null ? extra : "";
        this.error = error != null ? error : "";
        this.warning = warning != null ? warning : "";
        this.info = info != null ? info : "";
        this.success = success != null ? success : "";
        this.tag = tag != null ? tag : "";
    }

    /**
     * col is zero-based and must be non-negative, since a negative value would index the array.
     */
    public final String getLabel(int col) {
        // A label that is null, blank or past the end of the array counts as missing; a kept label
        // is returned trimmed.
        if (col < labels.length && labels[col] != null && !labels[col].trim().isEmpty()) {
            return labels[col].trim();
        }
        // Without a format, the one-based number is used, e.g. col 2 gives "3".
        if (labelFormat.isEmpty()) return String.valueOf(col + 1);
        // Otherwise the format receives UiHelper.indexLabel of the one-based number and uses the
        // US locale, so the result does not change with the device locale.
        return String.format(Locale.US, labelFormat, UiHelper.indexLabel(col + 1));
    }
}
