/*
 * Pushes normalized search text into the message list presenter and refreshes the search bar's
 * match count.
 */
package app.ui;

/**
 * Listens to query text changes and triggers filtering.
 */
public final class SearchQueryWatcher implements QueryListener {

    public final ImeiCheckFragment fragment;

    public SearchQueryWatcher(ImeiCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void accept(String query) {
        SearchBar searchBar = fragment.cardPanel.styleHolder;
        MessageListPresenter presenter = fragment.messageListPresenter;
        String normalizedQuery = UiHelper.normalizeQuery(query);
        // Reloads only when the normalized query changed or a reload is pending. The count is
        // updated every time, so entering the same query again only refreshes the count.
        if (!normalizedQuery.equals(presenter.filter) || presenter.pending) {
            presenter.filter = normalizedQuery;
            presenter.reloadAll();
        }
        searchBar.updateCount(presenter.totalCount, presenter.allItems.size());
    }
}
