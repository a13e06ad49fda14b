/*
 * A mutable record holder; fetchSerialized sets only title, name, summary, description and
 * address.
 */
package app.ui;

public final class DeviceRecord {
    public String name;
    public String description;
    public String summary;
    public String typeName;
    public String address;
    public String kindName;
    public boolean enabled;
    public int level;
    public String title;
    public String subtitle;
}
