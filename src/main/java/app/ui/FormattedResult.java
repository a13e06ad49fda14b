/*
 * Immutable holder pairing a styled header and body with a label and a position; the fields are
 * final, but the builders stay mutable and are stored as given.
 */
package app.ui;

import android.text.SpannableStringBuilder;

public final class FormattedResult {
    public final SpannableStringBuilder header;
    public final SpannableStringBuilder body;
    public final String label;
    public final int position;

    public FormattedResult(SpannableStringBuilder header, SpannableStringBuilder body, String label,
            int position) {
        this.header = header;
        this.body = body;
        this.label = label;
        this.position = position;
    }
}
