/*
 * Mutable holder for one history entry's fields, which other classes set and read directly, with
 * only Java's default values.
 */
package app.ui;

import java.util.ArrayList;

public final class HistoryRecord {
    public String code;
    public String date;
    public String status;
    public String name;
    public String remark;
    public boolean enabled;
    public ArrayList entries;
    public String imei;
    public String model;
    public String brand;
    public String owner;
    public String note;
    public CheckDetail type;
    public int position;
}
