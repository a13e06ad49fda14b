/*
 * Mutable data for one scan record; strings start null and timestamp 0 until a caller sets them.
 */
package app.ui;

public final class ScanRecord {
    public String batch;
    public String brand;
    public String carrier;
    public String imei;
    public String label;
    public String model;
    public String note;
    public String serial;
    public String status;
    public long timestamp;
    public String transaction;
}
