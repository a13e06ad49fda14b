/*
 * Mutable holder of a label, a revision number and an insertion-ordered map, with the label
 * starting empty.
 */
package app.ui;

import java.util.LinkedHashMap;

public final class ParamBag {
    public String label;
    public int revision;
    public final LinkedHashMap extras;

    public ParamBag() {
        this.label = "";
        this.extras = new LinkedHashMap();
    }
}
