package app.ui;

/**
 * Listens to query text changes and triggers filtering.
 */
public final class SearchQueryWatcher implements QueryListener {

    public final ImeiCheckFragment fragment;

    public SearchQueryWatcher(ImeiCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onQueryChanged(String query) {
        SearchBar searchBar = fragment.cardPanel.searchBar;
        MessageListPresenter presenter = fragment.presenter;
        String normalizedQuery = UiHelper.normalizeQuery(query);
        if (!normalizedQuery.equals(presenter.filter) || presenter.pending) {
            presenter.filter = normalizedQuery;
            presenter.reloadAll();
        }
        searchBar.showMatchCount(presenter.items, fragment.presenter.allItems.size());
    }
}
