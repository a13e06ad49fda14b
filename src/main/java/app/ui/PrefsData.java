/*
 * Plain mutable holder of public fields with no behaviour; callers read and write them directly.
 */
package app.ui;

public final class PrefsData {
    public boolean newFlag;
    public String tryValue;
    public String gotoValue;
    public String elseValue;
    public String forValue;
    public String caseValue;
    public StatsSnapshot finalLoader;
    public String ifValue;
    public int doCount;
    public String enumValue;
    public String thisValue;
}
