/*
 * Runs a pending search by copying the listener's query into the list fragment's filters, clearing
 * the sort order and reapplying them.
 */
package at.dravevel.android.quotes.view.activity;

import at.dravevel.android.quotes.view.support.SearchFilters;

class DelayedSearch implements Runnable {
    final QueryTextListener listener;

    DelayedSearch(QueryTextListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        final SearchFilters filters = listener.activity.listFragment.getSearchFilters();
        // The query is read at run time, so the latest text wins.
        filters.setSearchTerm(listener.query);
        filters.setSortBy(null);
        listener.activity.listFragment.applySearchFilters(filters);
    }
}
