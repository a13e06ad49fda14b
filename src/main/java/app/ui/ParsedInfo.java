/*
 * Plain mutable record of IMEI parse results, holding a validity flag, identifying strings and
 * numeric codes.
 */
package app.ui;

public final class ParsedInfo {
    public boolean valid;
    public String imei;
    public String serial;
    public String brand;
    public String model;
    public String label;
    public int score;
    public int length;
    public int errorCode;
    public int checkDigit;
}
