package app.ui;

import java.util.ArrayList;

/**
 * One input field of a service's check form (built by ServiceConfig from the service's field list).
 * dependsOn: (field name, value) pairs that must all hold for the field to be shown;
 * choiceGroup: non-empty for the options of a "select at least one" group.
 */
public final class FieldSpec {
    public String name = "";
    public String label = "";
    public String type = "";
    public String hint = "";
    public String format = "";
    public String pattern = "";
    public String defaultValue = "";
    public String choiceGroup = "";
    /** Price weight of an option (null = not priced). */
    public Double score;
    public ArrayList<String> options = new ArrayList<>();
    public ArrayList<NamePair> dependsOn = new ArrayList<>();
}
