package app.ui;

public final class ReportBuilder2 {
    public final StringBuilder report = new StringBuilder();
    public String error = null;
    public String label = "";
    public String summary = "";
    public boolean enabled = false;
    public volatile boolean running = false;
    public final ScanHistory sink = new ScanHistory();
    public volatile boolean stopped = false;
    public boolean failed = false;

    public final void appendEntry(String s, String s1) {
        StringBuilder stringBuilder = this.report;
        byte[] bArr = {};
        stringBuilder.append(StringDecryptor.fog.decrypt(bArr, new byte[]{})).append(s == null ? "" : s).append("\n").append(s1 == null ? "" : s1).append("\n\n");
    }
}
