package app.ui;

/** A rejected line of the IMEI box (line is 1-based). */
public final class LineError {
    public final int line;
    public final ImeiError reason;

    public LineError(int line, ImeiError reason) {
        this.line = line;
        this.reason = reason;
    }
}
