/*
 * Immutable record of an order's items, two flags, title, message, reference and note; the
 * constructor stores each argument as given except that a null reference or note becomes "".
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class OrderSummary {
    public final List<PrefsData> items;
    public final boolean enabled;
    public final String title;
    public final String message;
    public final boolean visible;
    public final String reference;
    public final String note;
    public OrderSummary(ArrayList<PrefsData> items, boolean enabled, String title, String message, boolean visible, String reference, String note) {
        this.items = items;
        this.enabled = enabled;
        this.title = title;
        this.message = message;
        this.visible = visible;
        // Normalizing to "" lets readers call string methods on reference and note without null
        // checks.
        this.reference = reference == null ? "" : reference;
        this.note = note == null ? "" : note;
    }
}
