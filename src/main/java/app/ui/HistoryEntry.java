package app.ui;

public final class HistoryEntry {
    public String brand;
    public String batch;
    public String transaction;
    public String model;
    public String serial;
    public String imei;
    public String status;
    public String note;
}
