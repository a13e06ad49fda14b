package app.ui;

import com.alnoren.checker.feature.dynamicservice.ClassificationResultsActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a single object and exposes it through three callbacks: the error-code callback runs
 * it as a {@link Runnable}, the query callback hands a string to it as a
 * {@link ClassificationResultsActivity}, and {@link #fetch()} sends it as a request value.
 */
public final class PendingRequest implements ErrorCodeListener, QueryListener, JsonSource {

    public final Object target;

    public PendingRequest(Object target) {
        this.target = target;
    }

    @Override
    public final void onErrorCode(ClickEvent code) {
        ((Runnable) target).run();
    }

    @Override
    public final void accept(String query) {
        ClassificationResultsActivity activity = (ClassificationResultsActivity) target;
        String result = UiHelper.normalizeQuery(query);
        activity.searchQuery = result;
        activity.applyFilter();
    }

    @Override
    public final RemoteConfig fetch() throws JSONException, CancelledException {
        String body = (String) target;
        JSONObject request = new JSONObject();
        byte[] keyBytes = {};
        byte[] cipherBytes = {};
        String fieldName = Decryptor.fogger.decrypt(cipherBytes, keyBytes);
        return ApiClient.sendRequest(18, request.put(fieldName, body));
    }
}
