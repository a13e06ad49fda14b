package app.ui;

/** What a DialogViewHelper status area currently shows. */
public enum ViewState {
    IDLE,
    LOADING
}
