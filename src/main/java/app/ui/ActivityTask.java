package app.ui;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Builds a result for an {@code Activity}; both modes make the same request.
 */
public final class ActivityTask
        implements InfoFetcher {
    public final int mode;
    public final Activity activity;

    public ActivityTask(final Activity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final ParsedResult fetch() throws LicenseException {
        switch (mode) {
            case 0:
                return UiUtils.callService(activity, 15, new JSONObject());
            default:
                final String token = PrefsConfig.prefsName;
                return UiUtils.callService(activity, 15, new JSONObject());
        }
    }
}
