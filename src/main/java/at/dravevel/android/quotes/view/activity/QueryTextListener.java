/*
 * Debounces search input: each submit or text change replaces any pending search on MainActivity's
 * searchHandler with a new DelayedSearch for the latest text.
 */
package at.dravevel.android.quotes.view.activity;

import androidx.appcompat.widget.SearchView;

class QueryTextListener implements SearchView.OnQueryTextListener {
    final MainActivity activity;
    String query;

    QueryTextListener(MainActivity activity) {
        this.activity = activity;
    }

    // restarts the search 500 ms after the last input
    private void scheduleSearch(String query) {
        this.query = query;
        // Removing every pending callback means that typing "lo" and then "love" within 500 ms
        // runs only the "love" search.
        activity.searchHandler.removeCallbacksAndMessages(null);
        activity.searchHandler.postDelayed(new DelayedSearch(this), 500);
    }

    @Override
    public boolean onQueryTextSubmit(String query){
        scheduleSearch(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText){
        scheduleSearch(newText);
        return true;
    }

}
