package app.ui;

import android.app.Activity;

import org.json.JSONObject;

public final class CheckRequestTask implements JsonSource {
    public final int taskType;
    public final Activity activity;

    public CheckRequestTask(Activity activity, int taskType) {
        this.taskType = taskType;
        this.activity = activity;
    }

    @Override
    public final RemoteConfig fetch() throws RequestException {
        switch (this.taskType) {
            case 0:
                return UiUtils.sendRequest(this.activity, 15, new JSONObject());
            default: {
                String defaultValue = RequestConstants.DEFAULT_VALUE;
                return UiUtils.sendRequest(this.activity, 15, new JSONObject());
            }
        }
    }
}
