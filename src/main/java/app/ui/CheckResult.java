package app.ui;

import java.util.ArrayList;

/** The result of checking one IMEI: as a result row (live scanner) and as the server's answer (CheckApi). */
public final class CheckResult {
    public String number;
    public boolean success;
    public String errorMessage;
    public String color;        // "green" / "red" / other: colour of the status line
    public String statusText;
    public String details;      // raw result text, shown through ResultFormatter.formatSection
    public String message;
    public Object detail;       // parsed detail block of the answer
    public ArrayList<String> items = new ArrayList<>();
    public Object extras;
}
