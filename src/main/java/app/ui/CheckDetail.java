package app.ui;

/**
 * The detail block of a server answer: the device part of a check (CheckApi) and the account settings a sign-in
 * returns (HistoryRecord.type, stored by PrefsStore.saveSettings).
 */
public final class CheckDetail {
    public String status = "";
    public String message = "";
    public String imei = "";
    public String model = "";
    public String serial = "";
    public String brand = "";
    public String region = "";
    public String note = "";
    public String label = "";
    public String footer = "";
    public int year;
    public int month;
    public int code;
    public int score;
    public int count;
    public int level;
    public boolean flagged;
}
