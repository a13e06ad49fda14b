/*
 * Callback interface that receives a ClickEvent through onErrorCode.
 */
package app.ui;

public interface ErrorCodeListener {
    void onErrorCode(ClickEvent errorCode);
}
