package app.ui;

import java.util.Collection;

/** The IMEIs a file gave, or the merged text of the IMEI box (text, added count, start of the new part). */
public final class ImportResult {
    public final Collection<String> imeis;
    public final Object text;
    public final int added;
    public final int start;

    public ImportResult(Collection<String> imeis) {
        this.imeis = imeis;
        this.text = null;
        this.added = imeis.size();
        this.start = 0;
    }

    public ImportResult(String text, int added, int start) {
        this.imeis = null;
        this.text = text;
        this.added = added;
        this.start = start;
    }
}
