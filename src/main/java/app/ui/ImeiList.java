package app.ui;

import java.util.ArrayList;

/** The accepted IMEI lines of the box, the rejected lines and the number of repeats dropped. */
public final class ImeiList {
    public final ArrayList<String> accepted = new ArrayList<>();
    public final ArrayList<LineError> errors = new ArrayList<>();
    public int duplicates;

    public final String joined() {
        return String.join("\n", accepted);
    }
}
