/*
 * Callback interface that delivers a RemoteConfig through onResult.
 */
package app.ui;

public interface ResultListener {
    void onResult(RemoteConfig config);
}
