/*
 * Forwards an error code to a StatusPanel after setting the linked button's state with false
 * through updateButtonState.
 */
package app.ui;

import android.widget.Button;

public final class ButtonActionListener implements ErrorCodeListener {
    public final int mode;
    public final StatusPanel presenter;
    public final Button button;

    public ButtonActionListener(StatusPanel statusPanel, Button button, int mode) {
        this.mode = mode;
        this.presenter = statusPanel;
        this.button = button;
    }

    @Override
    public final void onErrorCode(ClickEvent errorCode) {
        // All mode values, including any other than 0 and 1, take the same path: button state
        // first, then showErrorCode with the received event.
        switch (this.mode) {
            case 0:
                this.presenter.updateButtonState(this.button, false);
                this.presenter.showErrorCode(errorCode);
                break;
            case 1:
                this.presenter.updateButtonState(this.button, false);
                this.presenter.showErrorCode(errorCode);
                break;
            default:
                StatusPanel dialogHost = this.presenter;
                dialogHost.updateButtonState(this.button, false);
                dialogHost.showErrorCode(errorCode);
                break;
        }
    }
}
