/*
 * Mutable record of one IMEI entry, with seven string fields each starting empty.
 */
package app.ui;

public final class ImeiEntry {
    public String imei = "";
    public String label = "";
    public String note = "";
    public String source = "";
    public String addedAt = "";
    public String status = "";
    public String extra = "";
}
