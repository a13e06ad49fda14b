/*
 * Mutable record of one order as shown and notified; every string starts empty rather than null,
 * and isTerminal treats only the exact lowercase statuses completed and failed as final.
 */
package app.ui;

public final class OrderInfo {
    public String orderId = "";
    public String rawId = "";
    public String displayId = "";
    public String status = "";
    public String price = "";
    public String fallbackPrice = "";
    public String note = "";
    public String type = "";
    public String timestamp = "";
    public String label = "";
    public boolean enabled;
    public int requiredCount;
    public int shippedCount;
    public int refundCount;

    public final boolean isTerminal() {
        return "completed".equals(status) || "failed".equals(status);
    }
}
