package app.ui;

import android.app.Activity;

/**
 * Loosely typed request holder. For a batch check: owner = service id, input = the IMEI lines, fields = the
 * service's field specs, values = the form values, format / pattern = the main field's format and pattern.
 * For loading a saved batch log: owner = the Activity, input = the CheckRunState, format = the ResultViews,
 * pattern = the BatchController, fields = the UI Handler, values = the ExecutorService.
 * The live scanner uses the batch-check roles for one IMEI.
 */
public final class CheckRequest {
    public Object owner;
    public Object input;
    public Object fields;
    public Object values;
    public Object format;
    public Object pattern;
    /** Price of one check (a Size: width = silver, height = gold), for the live scanner's request. */
    public Object session;

    public final String formatString(int resId, Object... args) {
        try {
            return owner instanceof Activity ? ((Activity) owner).getString(resId, args) : "";
        } catch (Throwable ignored) {
            return "";
        }
    }
}
