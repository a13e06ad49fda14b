package app.ui;

// Why a dialog request failed; StatusPanel.showErrorCode picks the message by ordinal:
// 0 sign in again, 1 app incompatible, 2 unexpected server answer, others no connection.
public enum ClickEvent {
    CANCELLED,
    CRYPTO,
    NETWORK,
    UNKNOWN,
    NETWORK_ERROR
}
