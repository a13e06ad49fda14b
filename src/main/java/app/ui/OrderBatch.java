/*
 * Immutable holder for a list of PrefsData items with two flags, a title, a message and two
 * counts; the constructor stores each argument as given, the list included without copying.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class OrderBatch { public final List<PrefsData> items; public final boolean enabled; public final String title; public final String message; public final boolean visible; public final int count; public final int total; public OrderBatch(ArrayList<PrefsData> items, boolean enabled, String title, String message, boolean visible, int count, int total) { this.items = items; this.enabled = enabled; this.title = title; this.message = message; this.visible = visible; this.count = count; this.total = total; } }
