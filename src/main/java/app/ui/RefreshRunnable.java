package app.ui;

/** History reloads: kind 0 is the search-box debounce (new search from page one), other kinds retry the last load. */
public final class RefreshRunnable implements Runnable {
    public final HistoryFragment fragment;
    public final int kind;

    public RefreshRunnable(HistoryFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!fragment.isAdded()) return;
        if (kind == 0) {
            fragment.resetAndLoad();
        } else {
            fragment.loadHistory();
        }
    }
}
