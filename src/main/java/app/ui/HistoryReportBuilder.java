package app.ui;

import android.content.Context;

import com.alnoren.checker.R;

import java.util.List;

/**
 * Formats history entries into a plain-text report.
 */
public final class HistoryReportBuilder {

    public static final String RECORD_END = StringDecoder.fog.decrypt(new byte[]{}, new byte[]{});

    public final Context context;
    public static final String EMPTY_VALUE = StringDecoder.fog.decrypt(new byte[]{}, new byte[]{});

    public HistoryReportBuilder(Context context) {
        this.context = context;
    }

    public static String sanitize(String input) {
        if (input == null) {
            return "";
        }
        String result = input.replace(StringDecoder.fog.decrypt(new byte[]{}, new byte[]{}), "\n");
        result = result.replace(StringDecoder.fog.decrypt(new byte[]{}, new byte[]{}), "\n");
        return result.replace(StringDecoder.fog.decrypt(new byte[]{}, new byte[]{}), "\n");
    }

    public static void appendLine(StringBuilder builder, String prefix, String value) {
        String clean = sanitize(value);
        if (clean.trim().isEmpty()) {
            clean = EMPTY_VALUE;
        }
        builder.append(prefix)
                .append(StringDecoder.fog.decrypt(new byte[]{86, -33}, new byte[]{}))
                .append(clean)
                .append("\n");
    }

    public void appendEntry(StringBuilder builder, DeviceRecord item) {
        builder.append(StringDecoder.fog.decrypt(new byte[]{}, new byte[]{}));

        String status = item.title != null && !item.title.isEmpty() ? item.title : EMPTY_VALUE;
        builder.append(sanitize(status));

        builder.append(context.getString(R.string.history_label_status));
        String itemName = item.name != null && !item.name.isEmpty() ? item.name : EMPTY_VALUE;
        builder.append(sanitize(itemName));

        builder.append(context.getString(R.string.history_label_reference));
        String reference = item.summary != null && !item.summary.isEmpty() ? item.summary : EMPTY_VALUE;
        builder.append(sanitize(reference));
        builder.append("\n");

        String message = sanitize(item.description);
        message = ShareText.cleanLines(message);
        message = ShareText.stripSection(message);
        if (!message.isEmpty()) {
            builder.append(message).append("\n");
        }

        String customMessage = sanitize(item.address);
        if (!customMessage.isEmpty()) {
            builder.append(context.getString(R.string.history_label_message))
                    .append(customMessage)
                    .append("\n");
        }

        builder.append(RECORD_END);
    }

    public String buildReport(String header, List itemSubmissions) {
        StringBuilder builder = new StringBuilder(header != null ? header : "");

        try {
            if (itemSubmissions != null && !itemSubmissions.isEmpty()) {
                builder.append(context.getString(R.string.history_batch_items_header_template, itemSubmissions.size()));
                for (Object entry : itemSubmissions) {
                    DeviceRecord item = (DeviceRecord) entry;
                    appendEntry(builder, item);
                }
            } else {
                builder.append(context.getString(R.string.history_no_completed_items_yet));
            }
        } catch (Exception e) {
            builder.append(context.getString(R.string.history_error_format_batch_items_template, sanitize(e.getMessage())));
        }
        return builder.toString();
    }
}
