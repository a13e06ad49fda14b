/*
 * Supplies a JsonSource whose fetch sends request 15 through ApiClient with an empty JSON body.
 * DispatchTask's type 1 branch shows how such a source is fetched and how its result is posted.
 */
package app.ui;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckRequestTask implements JsonSource {
    public final int taskType;
    public final Activity activity;

    public CheckRequestTask(Activity activity, int taskType) {
        this.taskType = taskType;
        this.activity = activity;
    }

    @Override
    public final RemoteConfig fetch() throws JSONException, CancelledException {
        // Both branches send the same request, so taskType does not change the outcome.
        switch (this.taskType) {
            case 0:
                return ApiClient.sendRequest(15, new JSONObject());
            default: {
                String defaultValue = PrefsConfig.prefsName;
                return ApiClient.sendRequest(15, new JSONObject());
            }
        }
    }
}
