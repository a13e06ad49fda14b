/*
 * Builds the order detail and error detail dialogs entirely in code. showOrderDetail lays out an
 * order's status, service, time, price, devices and note as TextViews in a scrolling column. As it
 * adds each view, it also builds a plain-text copy of the same lines, which the Copy button sends
 * to the clipboard through copyToClipboard. Device rows and a failed order's note get click
 * listeners (TwoTargetClickListener, ActionClickListener2). showErrorDetailsDialog shows
 * selectable monospace text with the same Copy and Close buttons. dp converts every padding size
 * from density-independent units to pixels.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnoren.checker.R;

import java.util.ArrayList;
import java.util.Arrays;

/** The order detail dialog (tap a device to copy it, tap a failed order's note for its error details) and its error-details dialog. */
public final class OrderDetailDialogs {
    /** Placeholder device entries that are neither listed nor copied. */
    public static final String[] skipWords = {"-", "null", "n/a"};

    /**
     * Rounds value times the screen density; for example, 20 dp at density 2.75 gives 55 px.
     */
    public static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Any status other than completed, failed or partial, including null or empty, is shown as
     * pending.
     */
    public static String statusLabel(Context context, String status) {
        if ("completed".equals(status)) return context.getString(R.string.orders_status_completed);
        if ("failed".equals(status)) return context.getString(R.string.orders_status_failed);
        if ("partial".equals(status)) return context.getString(R.string.orders_status_partial);
        return context.getString(R.string.orders_status_pending);
    }

    /**
     * A text row with 4 dp of top padding; callers replace the padding where a new section starts.
     */
    public static TextView line(Activity activity, String text, float size, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setPadding(0, dp(activity, 4), 0, 0);
        return view;
    }

    public static void showOrderDetail(Activity activity, OrderInfo order) {
        // Nothing is shown over a finishing activity or for a null order.
        if (activity == null || activity.isFinishing() || order == null) return;
        // The title falls back to rawId when no display id is set.
        String title = order.displayId.isEmpty() ? order.rawId : order.displayId;
        ArrayList<String> devices = new ArrayList<>();
        for (String device : SearchUtils.splitDevices(order.label)) {
            // Placeholder entries are compared in lower case, so "N/A" and "NULL" are dropped too.
            if (!Arrays.asList(skipWords).contains(device.toLowerCase())) devices.add(device);
        }
        // copy collects the dialog's lines in display order. Each section below appends to it only
        // when it adds its view, but prices and devices go in without the wrapWithPrefixSuffix
        // wrapping used on screen.
        StringBuilder copy = new StringBuilder(title).append('\n').append(statusLabel(activity, order.status));
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(activity, 20);
        root.setPadding(pad, dp(activity, 12), pad, dp(activity, 8));
        // Failed orders use the error colour and completed orders the success colour; every other
        // status, including partial, uses the pending colour.
        TextView status = line(activity, statusLabel(activity, order.status), 14f, "failed".equals(order.status) ? UiHelper.errorColor : "completed".equals(order.status) ? UiHelper.successColor : UiHelper.pendingColor);
        status.setTypeface(null, Typeface.BOLD);
        root.addView(status);
        if (!order.type.isEmpty()) {
            String service = activity.getString(R.string.detail_label_service) + " " + order.type;
            root.addView(line(activity, service, 13f, UiHelper.MUTED));
            copy.append('\n').append(service);
        }
        if (!order.timestamp.isEmpty()) {
            String time = activity.getString(R.string.detail_label_time) + " " + order.timestamp;
            root.addView(line(activity, time, 13f, UiHelper.MUTED));
            copy.append('\n').append(time);
        }
        // order.price takes precedence, and fallbackPrice is used only when price is empty.
        String price = order.price.isEmpty() ? order.fallbackPrice : order.price;
        if (!price.isEmpty()) {
            root.addView(line(activity, MessageBuilder.wrapWithPrefixSuffix(price), 13f, UiHelper.MUTED));
            copy.append('\n').append(price);
        }
        if (!devices.isEmpty()) {
            // A single device uses its own string; otherwise the template receives the count, for
            // example 3.
            String header = devices.size() == 1 ? activity.getString(R.string.order_detail_devices_one)
                    : activity.getString(R.string.orders_card_devices_template, devices.size());
            TextView head = line(activity, header, 13f, UiHelper.TEXT);
            head.setTypeface(null, Typeface.BOLD);
            head.setPadding(0, dp(activity, 10), 0, 0);
            root.addView(head);
            copy.append('\n').append(header);
            for (String device : devices) {
                TextView row = line(activity, MessageBuilder.wrapWithPrefixSuffix(device), 13f, UiHelper.accentColor);
                row.setTypeface(Typeface.MONOSPACE);
                row.setClickable(true);
                // Tapping a device row is handled by TwoTargetClickListener, which is given that
                // device's text.
                row.setOnClickListener(new TwoTargetClickListener(activity, device, 10));
                root.addView(row);
                copy.append('\n').append(device);
            }
        }
        if (!order.note.isEmpty()) {
            TextView note = line(activity, order.note, 12.5f, "failed".equals(order.status) ? UiHelper.errorColor : UiHelper.MUTED);
            note.setPadding(0, dp(activity, 10), 0, 0);
            // On screen the note is capped at three lines; the full note still goes into the
            // copied text and, for failed orders, to the tap listener.
            note.setMaxLines(3);
            // Only a failed order's note can be tapped.
            if ("failed".equals(order.status)) {
                note.setClickable(true);
                note.setOnClickListener(new ActionClickListener2(activity, order.note, 11));
            }
            root.addView(note);
            copy.append('\n').append(order.note);
        }
        // The column scrolls so that long device lists fit in the dialog.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(root);
        // Held as a final string so the button lambda copies the text exactly as it was built
        // here.
        final String text = copy.toString();
        // The Close button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(MessageBuilder.wrapWithPrefixSuffix(title))
                .setView(scroll)
                .setPositiveButton(activity.getString(R.string.btn_copy_results), (d, w) -> copyToClipboard(activity, title, text))
                .setNegativeButton(activity.getString(R.string.btn_close), null)
                .show();
    }

    /**
     * The body text is selectable so parts of it can be copied by hand. The title is set only when
     * it is non-empty, and the dialog has no title otherwise.
     */
    public static void showErrorDetailsDialog(Activity activity, String title, String text) {
        if (activity == null || activity.isFinishing()) return;
        TextView body = new TextView(activity);
        body.setText(text);
        body.setTextIsSelectable(true);
        body.setTypeface(Typeface.MONOSPACE);
        body.setTextSize(12.5f);
        int pad = dp(activity, 20);
        body.setPadding(pad, dp(activity, 12), pad, dp(activity, 8));
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(body);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(scroll)
                .setPositiveButton(activity.getString(R.string.btn_copy_results), (d, w) -> copyToClipboard(activity, title, text))
                .setNegativeButton(activity.getString(R.string.btn_close), null);
        if (title != null && !title.isEmpty()) builder.setTitle(title);
        builder.show();
    }

    /**
     * Returns without a toast when the clipboard service is unavailable or the text is null or
     * empty; label becomes the clip's description label.
     */
    public static void copyToClipboard(Activity activity, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || text == null || text.isEmpty()) return;
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        Toast.makeText(activity, activity.getString(R.string.toast_copied), Toast.LENGTH_SHORT).show();
    }
}
