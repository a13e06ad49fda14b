package app.ui;

public final class SavedLabelEntry {
    public String id = "";
    public String label = "";
    public String value = "";
    public String summary = "";
    public String status = "";
    public String note = "";
    public String time = "";
}
