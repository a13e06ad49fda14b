package app.ui;

// The check screen's run state, shared by ImeiCheckFragment, BatchController, CheckResultController and ExportController:
// the log of checked entries (report), the results text (label), the batch name (summary), the save folder (error),
// has results (enabled), running/stopped, results to save into the chosen folder (failed) and the stats history (sink).
public final class CheckRunState {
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
