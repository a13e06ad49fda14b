/*
 * Plain mutable holder of public settings fields with no behaviour; callers read and write them
 * directly.
 */
package app.ui;

import java.util.ArrayList;

public final class SettingsData {
    public boolean enabled;
    public String finalLabel;
    public int newCount;
    public int tryCount;
    public ArrayList gotoItems;
    public String caseLabel;
    public int ifCount;
    public int forCount;
    public String elseLabel;
    public String doLabel;
    public String thisLabel;
}
