package app.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/** The orders search: query normalising and matching against the cached orders. */
public final class SearchUtils {
    /** An IMEI-like query: group 1 is the 14-digit core (or the whole shorter number) without check digit / SV. */
    public static final Pattern pattern = Pattern.compile("(\\d{4,14})\\d{0,2}");

    /** Any script's digits as ASCII; spaces, dashes, dots and slashes dropped. */
    public static String normalizeDigits(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int d = Character.digit(c, 10);
            if (d >= 0) sb.append((char) ('0' + d));
            else if (!Character.isWhitespace(c) && c != '-' && c != '.' && c != '/' && c != '\u200f' && c != '\u200e') sb.append(c);
        }
        return sb.toString();
    }

    /** Drops the leading "+" of an internationally written number. */
    public static String removeCountryPrefix(String text) {
        return text.startsWith("+") ? text.substring(1) : text;
    }

    /** The devices of an order row (OrderInfo.label): entries separated by commas, semicolons or white space. */
    public static ArrayList<String> splitDevices(String devices) {
        ArrayList<String> list = new ArrayList<>();
        if (devices == null) return list;
        for (String part : devices.split("[,;\\s]+")) {
            if (!part.isEmpty()) list.add(part);
        }
        return list;
    }

    /** Orders whose devices hold the IMEI core (IMEI query), else whose ids, devices, service or note contain the query. */
    public static ArrayList filterOrders(List orders, ParsedResult query) {
        ArrayList matched = new ArrayList();
        if (orders == null || query == null) return matched;
        String text = query.status;
        for (Object ob : orders) {
            OrderInfo o = (OrderInfo) ob;
            if (o == null) continue;
            boolean hit = false;
            for (String device : splitDevices(o.label)) {
                String digits = normalizeDigits(device);
                if (query.success ? digits.contains(query.data) : digits.toUpperCase(Locale.ROOT).contains(text)) {
                    hit = true;
                    break;
                }
            }
            if (!hit && !query.success) {
                for (String field : new String[]{o.orderId, o.rawId, o.displayId, o.type, o.note}) {
                    if (field != null && normalizeDigits(field).toUpperCase(Locale.ROOT).contains(text)) {
                        hit = true;
                        break;
                    }
                }
            }
            if (hit) matched.add(o);
        }
        return matched;
    }
}
