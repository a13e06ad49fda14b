/*
 * Turns order history into plain text: formatBatch writes an intro and a count header, then
 * appendItem writes each DeviceRecord as a reference, a localized status, a reference summary,
 * optional details and message, and the footer. Empty values show the placeholder, and known
 * line-break sequences become "\n". A failure part-way leaves the text already written and adds a
 * localized error line after it.
 */
package app.ui;

import android.content.Context;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;

import java.util.List;
import java.util.Locale;

public final class OrderHistoryFormatter {
    public static final String footer = Decryptor.fogger.decrypt(new byte[] {}, new byte[] {});
    public static final String placeholder = Decryptor.fogger.decrypt(new byte[] {}, new byte[] {});
    public final Context context;

    public OrderHistoryFormatter(Context context) { this.context = context; }

    /**
     * A null or blank value prints the placeholder; each field ends up as label, separator, text
     * and a newline.
     */
    public static void appendField(StringBuilder out, String label, String value) { String text = normalizeLineBreaks(value); if (text.trim().isEmpty()) text = placeholder; out.append(label).append(Decryptor.fogger.decrypt(new byte[] { (-82), (-68) }, new byte[] {})).append(text).append("\n"); }

    /**
     * Null becomes "". The three replacements run in the order shown, so text produced by one can
     * be matched by a later one.
     */
    public static String normalizeLineBreaks(String value) { if (value == null) return ""; StringFogImpl fog = Decryptor.fogger; return value.replace(fog.decrypt(new byte[] {}, new byte[] {}), "\n").replace(fog.decrypt(new byte[] {}, new byte[] {}), "\n").replace(fog.decrypt(new byte[] {}, new byte[] {}), "\n"); }

    public final void appendItem(StringBuilder out, DeviceRecord prefs) {
        // The starting value 6 counts as pending below; the -682587753 case keeps it when its
        // string matches.
        int statusKind = 6;
        StringFogImpl fog = Decryptor.fogger;
        out.append(fog.decrypt(new byte[] {}, new byte[] {}));
        // A null or empty title falls back to the placeholder.
        String reference = prefs.title == null || prefs.title.isEmpty() ? placeholder : prefs.title;
        out.append(normalizeLineBreaks(reference));
        out.append(context.getString(R.string.history_label_status));
        String status = prefs.name;
        // Trimming and lower-casing under Locale.ROOT make the match ignore case and the device
        // language; a null status becomes "" and so lands in the default case.
        String normalizedStatus = status == null ? "" : status.trim().toLowerCase(Locale.ROOT);
        // Maps the status keyword to a group index; -1 means an unknown status.
        switch (normalizedStatus.hashCode()) {
            // Each case matches on the hash and then confirms with equals, so another string that
            // shares the hash still gets -1.
            case -1867169789:
                statusKind = normalizedStatus.equals(fog.decrypt(new byte[] {}, new byte[] {})) ? 2 : -1;
                break;
            case -1402931637:
                statusKind = normalizedStatus.equals(fog.decrypt(new byte[] {}, new byte[] {})) ? 1 : -1;
                break;
            case -1281977283:
                statusKind = normalizedStatus.equals(fog.decrypt(new byte[] {}, new byte[] {})) ? 3 : -1;
                break;
            case -948696717:
                statusKind = normalizedStatus.equals(fog.decrypt(new byte[] {}, new byte[] {})) ? 8 : -1;
                break;
            case -792934015:
                statusKind = normalizedStatus.equals(fog.decrypt(new byte[] {}, new byte[] {})) ? 5 : -1;
                break;
            case -682587753:
                if (!normalizedStatus.equals(fog.decrypt(new byte[] {}, new byte[] {}))) statusKind = -1;
                break;
            case 3089282:
                statusKind = normalizedStatus.equals(fog.decrypt(new byte[] {}, new byte[] {})) ? 0 : -1;
                break;
            case 96784904:
                statusKind = normalizedStatus.equals(fog.decrypt(new byte[] {}, new byte[] {})) ? 4 : -1;
                break;
            case 1550783935:
                statusKind = normalizedStatus.equals(fog.decrypt(new byte[] {}, new byte[] {})) ? 7 : -1;
                break;
            default:
                statusKind = -1;
                break;
        }
        String statusText;
        // Groups 0 to 2 read as completed, 3 and 4 as failed, 5 as partial and 6 to 8 as pending;
        // -1 prints the original status, or the placeholder when it is null or empty.
        switch (statusKind) {
            case 0:
            case 1:
            case 2:
                statusText = context.getString(R.string.orders_status_completed);
                break;
            case 3:
            case 4:
                statusText = context.getString(R.string.orders_status_failed);
                break;
            case 5:
                statusText = context.getString(R.string.orders_status_partial);
                break;
            case 6:
            case 7:
            case 8:
                statusText = context.getString(R.string.orders_status_pending);
                break;
            default:
                // The untrimmed status is used here, so its original casing is kept in the output.
                statusText = normalizeLineBreaks(status == null || status.isEmpty() ? placeholder : status);
                break;
        }
        out.append(statusText);
        out.append(context.getString(R.string.history_label_reference));
        String thisValue = prefs.summary;
        out.append(normalizeLineBreaks(thisValue == null || thisValue.isEmpty() ? placeholder : thisValue));
        out.append("\n");
        // Details come from the description after the same cleaning and header stripping as shared
        // text; the line is left out when nothing remains.
        String details = ResultFormatter.stripHeader(ResultFormatter.cleanText(normalizeLineBreaks(prefs.description)));
        if (!details.isEmpty()) out.append(details).append("\n");
        String message = normalizeLineBreaks(prefs.address);
        // The message line appears only for a non-empty address.
        if (!message.isEmpty()) out.append(context.getString(R.string.history_label_message)).append(message).append("\n");
        out.append(footer);
    }

    /**
     * A null intro starts from "". Null or empty items give only the no-items text and return
     * before any header.
     */
    public final String formatBatch(String intro, List<DeviceRecord> items) {
        StringBuilder sb = new StringBuilder(intro == null ? "" : intro);
        try {
            if (items == null || items.isEmpty()) { sb.append(context.getString(R.string.history_no_completed_items_yet)); return sb.toString(); }
            sb.append(context.getString(R.string.history_batch_items_header_template, UiHelper.formatCount(items.size())));
            for (DeviceRecord item : items) appendItem(sb, item);
        } catch (Exception ignored) { sb.append(context.getString(R.string.history_error_format_batch_items_template)); }
        return sb.toString();
    }
}
