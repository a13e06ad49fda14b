/*
 * Search parameters for one history load. Text fields default to empty strings and pageSize to 50.
 */
package app.ui;

public final class HistoryQuery {
    public String keyword = "";
    public String filterValue = "";
    public String selectedFilter = "";
    public String dateFrom = "";
    public String dateTo = "";
    public int pageSize;

    public HistoryQuery() {
        this.pageSize = 50;
    }
}
