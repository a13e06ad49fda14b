package app.ui;

public final class DisplayConfig {

    public boolean enabled;
    public boolean expanded;
    public boolean compact;
    public int itemCount;
    public int iconSize;
    public int maxLines;
    public int columnCount;
    public int textSize;
    public String titleText = "";
    public String summaryText = "";
    public String categoryName = "default";
    public String valueText = "";
    public String noteText = "";
    public String extraText = "";
    public String linkText = "";
    public String footerText = "";
}
