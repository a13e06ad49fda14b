package app.ui;

public final class OrderData {
    public String id;
    public String name;
    public String type;
    public String status;
    public String value;
    public String detail;
    public boolean enabled;
}
