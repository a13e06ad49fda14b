/*
 * Supplies a RemoteConfig, failing with JSONException or CancelledException.
 */
package app.ui;

import org.json.JSONException;

public interface JsonSource {
    RemoteConfig fetch() throws JSONException, CancelledException;
}
