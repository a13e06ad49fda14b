/*
 * A mutable result holder whose constructor picks field defaults by kind. Kind 1 gets an empty
 * ArrayList of items and a null summary. Any other kind sets title, summary, payload and items to
 * empty strings, which is why items is typed Serializable.
 */
package app.ui;

import java.io.Serializable;
import java.util.ArrayList;

public final class ScanResult {
    public Object payload;
    public int errorCode;
    public String title;
    public String summary;
    public Serializable items;
    public boolean cancelledFlag;
    public boolean done;

    public ScanResult(int kind) {
        switch (kind) {
            case 1:
                this.title = "";
                this.items = new ArrayList<>();
                this.summary = null;
                break;
            default:
                this.title = "";
                this.summary = "";
                this.payload = "";
                this.items = "";
                break;
        }
    }
}
