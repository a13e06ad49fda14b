package app.ui;

import java.util.ArrayList;

/** Finds the main (IMEI) field of a service form. */
public final class SelectionUtils {
    // The main field is matched by its format first, then by its type; null when the form has none.
    public static ServiceItem findSelected(ArrayList headers) {
        if (headers == null) return null;
        for (Object o : headers) {
            if (o instanceof ServiceItem && "imei".equalsIgnoreCase(((ServiceItem) o).label)) return (ServiceItem) o;
        }
        for (Object o : headers) {
            if (o instanceof ServiceItem && "imei".equalsIgnoreCase(((ServiceItem) o).type)) return (ServiceItem) o;
        }
        return null;
    }
}
