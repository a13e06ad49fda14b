/*
 * Plain JUnit test of SearchUtils' order filtering, with no Android runtime. The typed text passes
 * through normalizeDigits, then removeCountryPrefix, then SearchUtils.pattern, and the
 * ParsedResult handed to filterOrders is built from that text and group 1 of the match, so a
 * caller has to prepare queries in that order.
 */
package com.alnoren.checker;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import app.ui.OrderInfo;
import app.ui.ParsedResult;
import app.ui.SearchUtils;

/** The orders search: an IMEI (with or without check digit / SV, any separators) finds the order holding it. */
public class OrdersSearchTest {
    /**
     * Only id, label (the IMEIs) and note are filled, since filterOrders is checked against those.
     */
    private static OrderInfo order(String id, String devices, String note) {
        OrderInfo o = new OrderInfo();
        o.orderId = id;
        o.displayId = id;
        o.label = devices;
        o.note = note;
        return o;
    }

    private static List<String> ids(List found) {
        ArrayList<String> ids = new ArrayList<>();
        for (Object o : found) ids.add(((OrderInfo) o).orderId);
        return ids;
    }

    @Test
    public void imeiQueryMatchesTheCoreOfTheOrdersDevices() {
        List<OrderInfo> orders = Arrays.asList(
                order("A-1", "35-209900-176148-1, 490154203237518", ""),
                order("B-2", "356938035643809", "reseller"));
        // 16-digit IMEISV typed with an international "+": the 14-digit core decides
        String typed = SearchUtils.removeCountryPrefix(SearchUtils.normalizeDigits("+3520 9900 1761 4823"));
        java.util.regex.Matcher m = SearchUtils.pattern.matcher(typed);
        assertEquals(true, m.matches());
        assertEquals(Arrays.asList("A-1"), ids(SearchUtils.filterOrders(orders, new ParsedResult(typed, m.group(1), true, true))));
        // "RESELLER" finds B-2, whose note is "reseller", so the text match ignores case.
        assertEquals(Arrays.asList("B-2"), ids(SearchUtils.filterOrders(orders, new ParsedResult("RESELLER", "RESELLER", false, false))));
        // No order holds 99999999, giving an empty result.
        assertEquals(0, SearchUtils.filterOrders(orders, new ParsedResult("99999999", "99999999", true, true)).size());
    }
}
