package app.ui;

/**
 * Implements {@link QueryListener}.
 */
public final class QueryCallback implements QueryListener {

    public final ResultFragment owner;

    public QueryCallback(ResultFragment owner) { this.owner = owner; }

    @Override
    public final void accept(String query) {
        ResultFragment s = owner;
        SearchBar bar = s.views.searchBar;
        int visible;
        MessageListController list = s.checkerRunner;
        String normalizedQuery = UiUtils.normalizeInput(query);
        if (normalizedQuery.equals(list.filter) && !list.loading) visible = list.totalCount;
        else {
            list.filter = normalizedQuery;
            list.applyFilter();
            visible = list.totalCount;
        }
        bar.updateCount(visible, s.checkerRunner.allItems.size());
    }
}
