package app.ui;

import java.util.ArrayList;

// One field of a service's check form as the scanner reads it (the same data as FieldSpec).
public class ServiceItem {
    public String name = "";
    public String label = "";
    public String type = "";
    public String description = "";
    public String color = "";
    public String icon = "";
    public String value = "";
    public Double weight;
    public ArrayList children = new ArrayList();

    public static ServiceItem from(FieldSpec spec) {
        ServiceItem item = new ServiceItem();
        item.name = spec.name;
        item.label = spec.format;
        item.value = spec.label;
        item.type = spec.type;
        item.description = spec.defaultValue;
        item.color = spec.pattern;
        item.icon = spec.choiceGroup;
        item.weight = spec.score;
        return item;
    }
}
