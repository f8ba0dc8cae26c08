/*
 * Shows one of four quote lists from the Firestore "quotes" collection through a QuoteListAdapter,
 * together with its ad views and a filter dialog. onCreateView reads the list type, creates the
 * quotes list, builds the adapter, sets the default filters and dialog for that type, and only
 * then registers with the host through QuoteListListener. loadQuotes turns a SearchFilters into a
 * query limited by locale, sort, search words and the list type, and hands it to the adapter.
 * applySearchFilters keeps the pre-search filters so that a blank term brings them back.
 * updateQuote and removeQuote edit the quotes list by index and notify the adapter at translated
 * positions.
 */
package at.dravevel.android.quotes.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.ui.QuoteListAdapter;
import app.util.LocaleHelper;
import app.util.UiUtils;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.model.Quote;
import at.dravevel.android.quotes.model.QuoteStats;
import at.dravevel.android.quotes.service.QuoteApplication;
import at.dravevel.android.quotes.view.adapter.LoadingState;
import at.dravevel.android.quotes.view.support.SearchFilters;

import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.FieldPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Fragment containing a list of quotes.
 *
 */
public class QuoteListFragment extends Fragment {

    private RecyclerView recyclerView;
    private View waitView;

    private QuoteListAdapter adapter;

    /**
     * The layout manager of our RecyclerView.
     */
    private LinearLayoutManager layoutManager;

    private FilterDialogFragment filterDialog;
    private SearchFilters filters;
    /** The list's filters while a search runs, else null. */
    private SearchFilters filtersBeforeSearch;
    private CollectionReference quotesCollection;
    /**
     * This is the list instance handed to the adapter's constructor; updateQuote and removeQuote
     * change it in place and then notify the adapter.
     */
    private List quotes;

    /**
     * Smooth scroller that snaps the target item to the start of the list.
     */
    private RecyclerView.SmoothScroller smoothScroller;
    /**
     * Taken from the "index" argument. Values 0 to 3 select a query branch in loadQuotes, and any
     * other value loads nothing.
     */
    private int listType;

    private QuoteListListener listener;

    public static QuoteListFragment newInstance(int index) {
        QuoteListFragment fragment = new QuoteListFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * waitView comes from the activity's layout, so this toggles a view outside this fragment.
     */
    private void showLoading(boolean loading) {
        if (loading) {
            recyclerView.setVisibility(View.GONE);
            waitView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            waitView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the Firestore db
     */
    private void initFirestore() {
        quotesCollection = FirebaseFirestore.getInstance().collection("quotes");
    }

    /**
     * Instantiates the RecyclerView's adapter using Firebase.
     */
    private void setupAdapter() {
        // Create the adapter that'll take our content query and display the
        // data on-screen.
        adapter = new QuoteListAdapter(getContext(), Quote.class, quotes,
                (MainActivity) getActivity(), this) {
            @Override
            protected void setLoadingState(LoadingState state) {
                // Only LOADING_INITIAL shows the wait view; LOADING_MORE and FINISHED show the
                // list, and other states leave visibility as it is.
                switch (state) {
                    case LOADING_INITIAL:
                        showLoading(true);
                        break;
                    case LOADING_MORE:
                        showLoading(false);
                        break;
                    case FINISHED:
                        showLoading(false);
                        break;
                    default:
                        break;
                }
            }
        };

        // Create our LayoutManager.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public void setFilterDialog(FilterDialogFragment filterDialog) {
        this.filterDialog = filterDialog;
    }

    public void setFilters(SearchFilters filters) {
        this.filters = filters;
    }

    public void updateQuote(Quote quote) {
        // contains and indexOf depend on Quote.equals. The index into quotes is converted with
        // toItemPosition before the adapter is notified.
        if (quotes.contains(quote)) {
            int quotePosition = quotes.indexOf(quote);
            quotes.set(quotePosition, quote);
            adapter.notifyItemChanged(adapter.toItemPosition(quotePosition));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement QuoteListListener fails here with a
            // ClassCastException, before any view is created.
            listener = (QuoteListListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_quote, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // The activity's layout must contain screen_wait, or showLoading fails.
        waitView = getActivity().findViewById(R.id.screen_wait);

        // The fragment must be created through newInstance, since getArguments() is used without a
        // null check.
        listType = getArguments().getInt("index");

        // Must exist before setupAdapter, which passes this list to the adapter.
        quotes = new ArrayList();

        // Initialize Firestore and the main RecyclerView
        initFirestore();
        setupAdapter();

        // NO_POSITION is -1, the same value as LinearSmoothScroller.SNAP_TO_START.
        smoothScroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return RecyclerView.NO_POSITION;
            }
        };

        // Needs listType, which is set above.
        initFilters();

        // Tell the activity we are ready to go
        listener.registerFragment(this);

        return rootView;
    }

    /**
     * Destroys the ad views before the view goes away.
     */
    @Override
    public void onDestroy() {
        // Relies on the adapter created in onCreateView, which runs before this point.
        for (AdView adView : adapter.getAdViews()) {
            if (adView != null) {
                adView.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Null entries in the adapter's ad list are skipped here, as they are in onResume and
        // onDestroy.
        for (AdView adView : adapter.getAdViews()) {
            if (adView != null) {
                adView.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        for (AdView adView : adapter.getAdViews()) {
            if (adView != null) {
                adView.resume();
            }
        }
        super.onResume();
    }

    public FilterDialogFragment getFilterDialog() {
        return filterDialog;
    }

    public SearchFilters getFilters() {
        return filters;
    }

    public List getQuotes() {
        return quotes;
    }

    /**
     * The filters for a search: a copy of the list's filters, so that these stay as they are for
     * when the search ends.
     */
    public SearchFilters getSearchFilters() {
        // The search term is not copied, so the copy has no term until the caller sets one.
        SearchFilters searchFilters = new SearchFilters();
        searchFilters.setCategory(filters.getCategory());
        searchFilters.setSortBy(filters.getSortBy());
        searchFilters.setSortDirection(filters.getSortDirection());
        return searchFilters;
    }

    /**
     * Loads the results of a search. An empty search term ends a search: the list loads again with
     * the filters it had before; with no search running, the list stays as it is.
     */
    public void applySearchFilters(SearchFilters searchFilters) {
        // For example, a first search for "love" saves the list's filters; a second search keeps
        // that same saved copy; an empty term then reloads the saved filters and clears them. An
        // empty term with nothing saved does nothing.
        if (!TextUtils.isEmpty(searchFilters.getSearchTerm())) {
            if (filtersBeforeSearch == null) {
                // The filters are saved only on the first search, because loadQuotes replaces
                // this.filters with each search's filters.
                filtersBeforeSearch = filters;
            }
            loadQuotes(searchFilters);
        } else if (filtersBeforeSearch != null) {
            loadQuotes(filtersBeforeSearch);
            filtersBeforeSearch = null;
        }
    }

    /**
     * Called when the view is created.
     * Creates the {@link SearchFilters} and sets the default sort criteria.
     * Creates the {@link FilterDialogFragment}.
     */
    public void initFilters() {
        // List 2 sorts by "date_cr" descending and list 3 by "date_pb" descending; lists 0 and 1
        // keep the createDefault sort.
        filters = SearchFilters.createDefault();
        switch (listType) {
            case 2:
                filters.setSortBy("date_cr");
                filters.setSortDirection(Query.Direction.DESCENDING);
                break;
            case 3:
                filters.setSortBy("date_pb");
                filters.setSortDirection(Query.Direction.DESCENDING);
                break;
            case 0:
            default:
                break;
        }
        // The dialog receives listType so that it can drop sort options that do not fit this list.
        filterDialog = FilterDialogFragment.newInstance(listType, filters);
    }

    /**
     * Called to (re) load the quotes for this fragment.
     *
     * Builds the query from the filters and loads it into the adapter.
     *
     * @param filters search filters to be used
     */
    public void loadQuotes(SearchFilters filters) {
        // Stored so that getFilters and getSearchFilters reflect the last load.
        this.filters = filters;
        Query query = quotesCollection
                .whereEqualTo("locale", LocaleHelper.getLanguage(getContext()));
        if (filters.hasSortBy()) {
            if (filters.getSortBy().equals("random")) {
                // Orders by a subfield chosen from 0 to 19, for example "random.7", so each load
                // of the random sort can return a different order.
                query = query.orderBy(
                        filters.getSortBy() + "." + new Random().nextInt(20),
                        filters.getSortDirection());
            } else {
                query = query.orderBy(
                        filters.getSortBy(),
                        filters.getSortDirection());
            }
        }
        // A null term adds no search condition. If the term yields no words, [""] is used, because
        // Firestore rejects an empty list for array-contains-any.
        if (filters.getSearchTerm() != null) {
            List<String> words = UiUtils.getWords(filters.getSearchTerm(),
                    LocaleHelper.getLanguage(getContext()), false);
            query = query.whereArrayContainsAny("search_tokens", words.isEmpty() ? Arrays.asList("") : words);
        }
        switch (listType) {
            case 0:
                // List 0 shows published, non-hidden quotes from the "dflt" collection.
                adapter.loadQuery(query
                        .whereEqualTo("published", true)
                        .whereEqualTo("hidden", false)
                        .whereEqualTo("collection", "dflt"));
                break;
            case 1:
                // Collects the bookmarked ids whose metadata locale matches the current language;
                // ids without metadata are skipped, and a null QuoteStats leaves the list empty.
                List<String> bookmarks = new ArrayList<String>();
                QuoteStats stats = QuoteApplication.getQuoteStore();
                if (stats != null) {
                    for (String id: stats.getBookmarks()) {
                        if (stats.getBookmarksMeta().containsKey(id)
                                && stats.getBookmarksMeta().get(id).get("locale").equals(LocaleHelper.getLanguage(getContext())))  {
                            bookmarks.add(id);
                        }
                    }
                }
                // Reverses the order of the stored ids, for example [a, b, c] becomes [c, b, a].
                Collections.reverse(bookmarks);
                // With a search term, the built query is limited to the bookmark ids by document
                // id. Without one, loadByIds is used, and the locale and sort query is not
                // applied.
                if (filters.getSearchTerm() != null) {
                    adapter.loadWhereIn(query, FieldPath.documentId().toString(), bookmarks);
                } else {
                    adapter.loadByIds(bookmarks, quotesCollection);
                }
                break;
            case 2:
                // List 2 shows the signed-in user's own quotes, matched by Firebase Auth uid.
                adapter.loadQuery(query
                        .whereEqualTo("collection", "user")
                        .whereEqualTo("user", FirebaseAuth.getInstance().getUid()));
                break;
            case 3:
                // List 3 shows published, non-hidden quotes from the "user" collection.
                adapter.loadQuery(query
                        .whereEqualTo("published", true)
                        .whereEqualTo("hidden", false)
                        .whereEqualTo("collection", "user"));
                break;
        }
    }

    /**
     * Removes the given quote from the list.
     * @param quote quote to remove
     */
    public void removeQuote(Quote quote) {
        if (quotes.contains(quote)) {
            int quotePosition = quotes.indexOf(quote);
            // After the removal, the items from that position onward are notified as changed, so
            // that the rows below rebind at their new positions.
            quotes.remove(quotePosition);
            adapter.notifyItemRemoved(adapter.toItemPosition(quotePosition));
            adapter.notifyItemRangeChanged(adapter.toItemPosition(quotePosition), adapter.getItemCount());
        }
    }

    /**
     * Scrolls the list back to the top.
     */
    public void scrollToTop() {
        // Jumps to the first item without animation.
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    public void setAdInterval(int adInterval) {
        // The whole list is rebound after the interval changes.
        adapter.setAdInterval(adInterval);
        adapter.notifyDataSetChanged();
    }


    /**
     * Must be implemented by the host, or onAttach throws.
     */
    public interface QuoteListListener {
        void registerFragment(Fragment fragment);
    }
}
