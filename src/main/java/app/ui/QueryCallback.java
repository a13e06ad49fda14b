/*
 * Applies a search query to the owner fragment's message list and shows the resulting count in its
 * search bar.
 */
package app.ui;

/**
 * Implements {@link QueryListener}.
 */
public final class QueryCallback implements QueryListener {

    public final ImeiCheckFragment owner;

    public QueryCallback(ImeiCheckFragment owner) { this.owner = owner; }

    @Override
    public final void accept(String query) {
        ImeiCheckFragment s = owner;
        SearchBar bar = s.cardPanel.styleHolder;
        int visible;
        MessageListPresenter list = s.messageListPresenter;
        String normalizedQuery = UiHelper.normalizeInput(query);
        // The list is reloaded only when the normalized query differs from the current filter or a
        // reload is pending; otherwise the existing count is reused.
        if (normalizedQuery.equals(list.filter) && !list.pending) visible = list.totalCount;
        else {
            list.filter = normalizedQuery;
            list.reloadAll();
            visible = list.totalCount;
        }
        // The bar shows the count that passed the filter against the size of the full item list.
        bar.updateCount(visible, s.messageListPresenter.allItems.size());
    }
}
