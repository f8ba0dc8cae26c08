/*
 * Shows a paged list of quotes from Firestore, with an ad row at every (adInterval + 1)th position
 * and a progress row at the end while more pages may follow. One of three loaders fills the shared
 * items list: loadFirstPage pages a query with a document cursor, loadInChunks fetches pages of
 * document ids, and loadWhereIn runs one equality query per value. The first two then install a
 * scroll listener that fetches the next page of 10 when the user drags to the last row.
 * getItemCount, getItemViewType, adSlotIndex and toQuotePosition all rely on the same position
 * layout, which onBindViewHolder uses to bind quotes and place ad views. Ad views after the first
 * come from a static pool that a background worker fills, shared by the adapters of one Activity.
 */
package app.quotes.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.model.BaseDocument;
import at.dravevel.android.quotes.view.adapter.LoadingState;
import at.dravevel.android.quotes.view.support.QuoteActionListener;

import app.holders.BaseQuoteViewHolder;
import app.holders.EmptyViewHolder;
import app.holders.PlaceholderViewHolder;
import app.holders.QuoteViewHolder;
import app.util.AdConsentManager;
import app.util.UiUtils;

import buffer.AdPool;
import buffer.AdWorker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.CollectionReference;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses supply only setLoadingState; this class calls it with LOADING_INITIAL when a load
 * starts, LOADING_MORE before a further query page, and FINISHED when a request ends, whether it
 * succeeded or failed.
 */
public abstract class QuoteListAdapter extends RecyclerView.Adapter {

    private static final String TAG = QuoteListAdapter.class.getSimpleName();
    private final Class modelClass;
    /**
     * The caller's list, changed in place: every loader clears it and appends BaseDocument objects
     * built from snapshots.
     */
    private List items;
    private Context context;
    private QuoteActionListener clickListener;
    /**
     * Cursor for query paging: the last snapshot of the latest non-empty page, passed to
     * startAfter.
     */
    private DocumentSnapshot lastDocument;
    /**
     * Set by a drag gesture and cleared when a page request starts, so each drag asks for at most
     * one new page.
     */
    private boolean userScrolling = false;
    private Fragment fragment;
    /**
     * Set in onAttachedToRecyclerView; the loaders add their scroll listeners to it, so the
     * adapter must be attached before a load completes.
     */
    private RecyclerView recyclerView;
    /** The scroll listener that loads the next page of the current list; a new load replaces it. */
    private RecyclerView.OnScrollListener pagingListener;

    /**
     * True once a page comes back with fewer than 10 results; it hides the progress row and stops
     * paging.
     */
    private boolean endReached = false;

    /**
     * Number of quotes between ad rows; 0 turns ads off and makes positions equal quote indices.
     */
    private int adInterval = 12;
    /**
     * Ad views indexed by ad slot, so rebinding a row reuses the same view.
     */
    private List<AdView> adViews;
    /**
     * Static, so the ad pool and refresh worker are shared by the adapters of one screen. A new
     * screen replaces them, and releaseAdPool lets them go when their screen is destroyed.
     */
    private static AdPool adPool;
    private static AdWorker adRefreshTask;
    private static Thread adRefreshThread;

    /**
     * The context is also used to inflate ad views and build ad requests, and becomes the Activity
     * of the shared pool.
     */
    public QuoteListAdapter(Context context, Class clazz, List items, QuoteActionListener clickListener, Fragment fragment){
        super();
        this.context = context;
        this.clickListener = clickListener;
        this.fragment = fragment;
        this.modelClass = clazz;
        this.items = items;
        adViews = new ArrayList();
        // The context is cast to Activity here, so each adapter must be given an Activity.
        if (adPool != null && adPool.getActivity() != context) {
            // A pool made for another screen is released first, so this screen gets its own pool
            // and worker.
            releaseAdPool(adPool.getActivity());
        }
        if (adPool == null) {
            adPool = new AdPool(1, 1, 3, (Activity) context);
        }
        // The worker is made after the pool, so the pool it captures in its field is the current
        // one.
        if (adRefreshTask == null) {
            adRefreshTask = new AdRefreshTask();
            adRefreshThread = new Thread(adRefreshTask);
            adRefreshThread.start();
        }
    }

    /**
     * Stops the ad worker and drops the pool if they were made for the given screen, so that
     * neither keeps the screen once it is destroyed.
     */
    public static void releaseAdPool(Activity activity) {
        // Compares by identity, so a call from any other screen leaves the current pool and worker
        // running.
        if (adPool != null && adPool.getActivity() == activity) {
            // Interrupting the thread is how the worker is asked to stop; clearing both fields
            // lets the next constructor build new ones.
            adRefreshThread.interrupt();
            adRefreshTask = null;
            adPool = null;
        }
    }

    /**
     * With a null size, picks one at random, weighted 70% BANNER, 20% LARGE_BANNER and 10%
     * MEDIUM_RECTANGLE; the view is returned without an ad loaded.
     */
    private AdView createAdView(AdSize adSize) {
        AdView adView = new AdView(context);
        if (adSize == null) {
            List<Pair<AdSize, Double>> adSizeList = Arrays.asList(
                    new Pair<AdSize, Double>(AdSize.BANNER, 0.7),
                    new Pair<AdSize, Double>(AdSize.LARGE_BANNER, 0.2),
                    new Pair<AdSize, Double>(AdSize.MEDIUM_RECTANGLE, 0.1)
            );
            // For example r = 0.75 passes the 0.7 step and stops at 0.9, giving LARGE_BANNER.
            double r = Math.random();

            double accum = 0d;
            for (Pair<AdSize, Double> adSizePair : adSizeList) {
                accum += adSizePair.second;
                if (r <= accum) {
                    adView.setAdSize(adSizePair.first);
                    break;
                }
            }
        } else {
            adView.setAdSize(adSize);
        }
        // The ad unit id follows the chosen size, so each size requests from its own unit.
        if (adView.getAdSize().equals(AdSize.MEDIUM_RECTANGLE)) {
            adView.setAdUnitId("YOUR_MEDIUM_RECTANGLE_AD_UNIT_ID");
        } else if (adView.getAdSize().equals(AdSize.LARGE_BANNER)) {
            adView.setAdUnitId("YOUR_LARGE_BANNER_AD_UNIT_ID");
        } else { //BANNER
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        }

        return adView;
    }

    /**
     * An inner class, so each worker keeps the adapter that made it and uses that adapter's
     * context in createAdView.
     */
    class AdRefreshTask extends AdWorker {
        // the pool of this worker's screen, still there after releaseAdPool
        private final AdPool pool = adPool;

        @Override
        public void doWork() {
            // Each doWork call adds one randomly sized ad view to the pool, which later ad slots
            // take from.
            AdView adView = createAdView(null);
            pool.put(adView);
        }
    }

    /**
     * Maps an ad row to its index in adViews; with an interval of 12, position 26 gives slot 2.
     */
    private int adSlotIndex(int itemPosition) {
        return itemPosition / (adInterval + 1);
    }

    /**
     * Changes every row position but notifies nothing, so set it before data is loaded or refresh
     * the list afterwards.
     */
    public void setAdInterval(int adInterval) {
        this.adInterval = adInterval;
    }


    public void loadQuery(Query query) {
        loadFirstPage(query);
    }

    public void loadByIds(List ids, CollectionReference firestore) {
        loadInChunks(ids, firestore);
    }


    protected abstract void setLoadingState(LoadingState newLoadingState);

    @Override
    public int getItemCount() {
        // Quotes plus ad rows plus an optional progress row; with 25 quotes, an interval of 12 and
        // more pending, 25 + 3 + 1 = 29 rows.
        int itemCount = items.size();
        int adCount = 0;
        if (adInterval > 0) {
            // The + 1 counts the ad at position 0, so an empty list still has one row, an ad.
            adCount = items.size() / adInterval + 1;
        }
        itemCount += adCount;

        //if there are more items, increase the itemcount by one for the progress bar
        if (items.size() > 0 && !endReached) {
            itemCount += 1;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The ad check comes first, so position 0 and every (adInterval + 1)th row is an ad; type
        // 2 is the progress row and type 0 a quote.
        if (adInterval > 0 && position % (adInterval + 1) == 0){
            return 1;

        } else if (!endReached && (getItemCount() - 1 == position)) {
            return 2;
        } else {
            return 0;
        }

    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                BaseQuoteViewHolder baseQuoteViewHolder = (BaseQuoteViewHolder) holder;
                // Removes the ads before this row to index items; row 14 with an interval of 12 is
                // quote 12.
                int quotePosition = toQuotePosition(position);
                baseQuoteViewHolder.bind(quotePosition, (BaseDocument) items.get(quotePosition) , clickListener);
                break;
            case 1:
                AdView adView;
                ViewGroup viewGroup = (ViewGroup) ((EmptyViewHolder) holder).itemView;
                int adSlotIndex = adSlotIndex(position);
                // A slot not seen before gets a new view, appended at the end of adViews.
                if (adSlotIndex >= adViews.size()) {
                    //prepare new adView
                    if (adViews.size() == 0) {
                        adView = createAdView(AdSize.BANNER);
                        AdRequest adRequest = AdConsentManager.createAdRequest(context);
                        adView.loadAd(adRequest);
                    } else {
                        // none when another screen has let go of the pool
                        adView = adPool != null ? adPool.take() : null;
                    }
                    adViews.add(adView);
                } else {
                    adView = adViews.get(adSlotIndex);
                }

                if (adView != null) {
                    // Clears the container first, since a recycled holder may still hold another
                    // slot's ad.
                    if(viewGroup.getChildCount() > 0) {
                        viewGroup.removeAllViews();
                    }
                    // A view can have only one parent, and addView throws if it still has one, so
                    // an ad moving to a new container is detached first.
                    if (adView.getParent() != null) {
                        ((ViewGroup)adView.getParent()).removeView(adView);
                    }
                    viewGroup.addView(adView);
                }
                break;
            case 2:
                // The progress row shows its layout as inflated and needs no data.
                break;
        }
    }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.container_quote, parent, false);
                viewHolder = new QuoteViewHolder(view, fragment);
                break;
            case 1:
            // Any type not listed falls through to the ad layout.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.container_banner_ad, parent, false);
                viewHolder = new EmptyViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.container_progress, parent, false);
                viewHolder = new PlaceholderViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof QuoteViewHolder) {
            QuoteViewHolder quoteViewHolder = (QuoteViewHolder) holder;
            // Cancels a pending image load so a late image does not land in the row after it is
            // reused for another quote.
            Picasso.get().cancelRequest(quoteViewHolder.imageView);
        }
    }

    /**
     * Returns the adapter's own list, so changes made by a caller affect this adapter.
     */
    public List<AdView> getAdViews() {
        return adViews;
    }

    public int toItemPosition(int quotePosition) {
        if (adInterval == 0 ) {
           return quotePosition;
        } else {
            // Inverse of toQuotePosition; with an interval of 12, quote 0 is row 1, quote 11 row
            // 12 and quote 12 row 14.
            return quotePosition + (quotePosition / adInterval) + 1;
        }
    }

    protected int toQuotePosition(int itemPosition) {
        if (adInterval == 0) {
            return itemPosition;
        } else {
            // Valid only for quote rows; for an ad or progress row the result does not index
            // items.
            return itemPosition - (itemPosition / (adInterval + 1)) - 1;
        }
    }

    /**
     * Loads pages of 10 from the query, replacing the list on success, then swaps in a scroll
     * listener that reloads the same query after lastDocument.
     */
    private void loadFirstPage(final Query query) {
        endReached = false;
        setLoadingState(LoadingState.LOADING_INITIAL);
        Query firstQuery = query.limit(10L);
        firstQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    // Cleared only on success, so a failed reload keeps the old quotes on screen.
                    items.clear();
                    for (DocumentSnapshot documentSnapshot : task.getResult()) {
                        BaseDocument baseDocument = ((BaseDocument) documentSnapshot.toObject(modelClass)).withId(documentSnapshot.getId());
                        items.add(baseDocument);
                    }
                    notifyDataSetChanged();
                    // A short page means the query has no more results, so no progress row is
                    // counted.
                    if (task.getResult().size() <  10) {
                        endReached = true;
                    }
                    // An empty page leaves the old cursor in place.
                    if (task.getResult().size() > 0) {
                        lastDocument = task.getResult().getDocuments().get(task.getResult().size() - 1);
                    }
                    // loads the next page once the user has scrolled to the end of the list
                    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                userScrolling = true;
                            }
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            // Reads the adapter's own RecyclerView, whose layout manager must be a
                            // LinearLayoutManager.
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) QuoteListAdapter.this.recyclerView.getLayoutManager();
                            int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                            int itemCount = QuoteListAdapter.this.recyclerView.getLayoutManager().getChildCount();
                            int totalItemCount = QuoteListAdapter.this.recyclerView.getLayoutManager().getItemCount();

                            // True when the visible children reach the last row, the progress row
                            // while paging continues.
                            if ((firstVisiblePosition + itemCount) == totalItemCount) {
                                if (userScrolling && !endReached) {
                                    // Cleared before the request, so scroll events during the load
                                    // cannot start a second one until the next drag.
                                    userScrolling = false;
                                    setLoadingState(LoadingState.LOADING_MORE);
                                    // Row count before the new page, with the progress row last at
                                    // startIndex - 1.
                                    final int startIndex = totalItemCount;

                                    // On failure lastDocument is unchanged, so the next trigger
                                    // asks for the same page again.
                                    Query nextQuery = query.startAfter(lastDocument).limit(10L);
                                    nextQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                        @Override
                                        public void onComplete(Task<QuerySnapshot> task) {
                                            if (task.isSuccessful()) {
                                                for (DocumentSnapshot documentSnapshot : task.getResult()) {
                                                    BaseDocument baseDocument = ((BaseDocument) documentSnapshot.toObject(modelClass)).withId(documentSnapshot.getId());
                                                    items.add(baseDocument);
                                                }
                                                if (task.getResult().size() > 0) {
                                                    lastDocument = task.getResult().getDocuments().get(task.getResult().size() - 1);
                                                }
                                                if (task.getResult().size() <  10) {
                                                    endReached = true;
                                                }
                                                // The difference is negative when the last page adds
                                                // no quotes but drops the progress row. For example,
                                                // 12 quotes with an interval of 12 and more pending
                                                // give 15 rows. Adding 5 quotes ends paging and
                                                // gives 17 + 2 ads = 19 rows, so the old progress
                                                // row 14 now holds a quote and 4 rows are inserted.
                                                int itemCount = getItemCount() - startIndex;
                                                if (itemCount > 0) {
                                                    // The old last row was the progress row and now
                                                    // holds a quote or an ad, so it is redrawn before
                                                    // the new rows are inserted.
                                                    notifyItemChanged(startIndex - 1);
                                                    notifyItemRangeInserted(startIndex, itemCount);
                                                } else if (itemCount < 0) {
                                                    notifyItemRangeRemoved(startIndex + itemCount, Math.abs(itemCount));
                                                } else {
                                                    notifyItemChanged(startIndex - 1);
                                                }
                                            }
                                            setLoadingState(LoadingState.FINISHED);
                                        }
                                    });
                                }
                            }
                        }
                    };
                    // Removing the previous load's listener keeps a stale query from adding pages
                    // to the new list.
                    recyclerView.removeOnScrollListener(pagingListener);
                    pagingListener = scrollListener;
                    recyclerView.addOnScrollListener(scrollListener);
                }
                // Runs on failure too, so the loading state never stays on LOADING_INITIAL.
                setLoadingState(LoadingState.FINISHED);
            }
        });
    }

    /**
     * Loads every document whose field equals one of the values, in one request with no paging.
     */
    public void loadWhereIn(Query query, String field, List values) {
        // An empty value list empties the list and leaves the loading state as it is.
        if (values.isEmpty()) {
            items.clear();
            notifyDataSetChanged();
            return;
        }
        setLoadingState(LoadingState.LOADING_INITIAL);
        // With endReached set there is no progress row, and any listener left by an earlier load
        // will not fetch more.
        endReached = true;

        List<Task<QuerySnapshot>> whereInTasks = new ArrayList<>();
        for (Object id : values) {
            // One query per value, all sent at once.
            Task<QuerySnapshot> whereInTask = query.whereEqualTo(field, id).get();
            whereInTasks.add(whereInTask);
        }

        // Results come in the order of the tasks, so quotes are grouped in the order of values; if
        // any query fails the list is left as it was.
        Tasks.whenAllSuccess(whereInTasks).addOnSuccessListener(new OnSuccessListener<List<Object>>() {
            @Override
            public void onSuccess(List<Object> snapshots) {
                items.clear();
                for (Object snapshot: snapshots) {
                    for (DocumentSnapshot documentSnapshot : ((QuerySnapshot) snapshot).getDocuments()) {
                        BaseDocument baseDocument = ((BaseDocument) documentSnapshot.toObject(modelClass)).withId(documentSnapshot.getId());
                        items.add(baseDocument);
                    }
                }
                notifyDataSetChanged();
                setLoadingState(LoadingState.FINISHED);
            }
        }).addOnFailureListener(new OnFailureListener(){
            @Override
            public void onFailure(Exception e) {
                setLoadingState(LoadingState.FINISHED);
            }
        });
    }

    /**
     * Fetches documents of the collection by id, 10 ids per page, keeping the order of ids within
     * each page.
     */
    private void loadInChunks(final List ids, final CollectionReference firestore) {
        if (ids.isEmpty()) {
            items.clear();
            notifyDataSetChanged();
            return;
        }
        endReached = false;
        setLoadingState(LoadingState.LOADING_INITIAL);

        List<Task<DocumentSnapshot>> firstPageTasks = new ArrayList<>();
        List idSubList = UiUtils.getPage(ids, 0, 10);
        // The ids must be String document ids, or this cast fails while iterating.
        for (String id : (List<String>) idSubList) {
            Task<DocumentSnapshot> firstPageTask = firestore.document(id).get();
            firstPageTasks.add(firstPageTask);
        }

        Tasks.whenAllSuccess(firstPageTasks).addOnSuccessListener(new OnSuccessListener<List<Object>>() {
            // index of the next page of ids to load
            int offset = 0;

            @Override
            public void onSuccess(List<Object> snapshots) {
                items.clear();
                for (DocumentSnapshot documentSnapshot : (List<DocumentSnapshot>)(List) snapshots) {
                    // A bookmarked quote may have been deleted since: it is left out.
                    if (!documentSnapshot.exists()) {
                        continue;
                    }
                    BaseDocument baseDocument = ((BaseDocument) documentSnapshot.toObject(modelClass)).withId(documentSnapshot.getId());
                    items.add(baseDocument);
                }
                // Counts fetched snapshots, one per requested id, not kept quotes; a page of 10
                // ids with 2 deleted keeps 8 quotes and paging goes on.
                if (snapshots.size() < 10) {
                    endReached = true;
                }
                notifyDataSetChanged();
                // The first page is 0, so the scroll listener starts at page 1.
                offset = offset + 1;

                // loads the next page of ids once the user has scrolled to the end of the list
                RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            userScrolling = true;
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) QuoteListAdapter.this.recyclerView.getLayoutManager();
                        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                        int itemCount = QuoteListAdapter.this.recyclerView.getLayoutManager().getChildCount();
                        int totalItemCount = QuoteListAdapter.this.recyclerView.getLayoutManager().getItemCount();

                        if ((firstVisiblePosition + itemCount) == totalItemCount) {
                            if (userScrolling && !endReached) {
                                userScrolling = false;

                                List<Task<DocumentSnapshot>> nextPageTasks = new ArrayList<>();
                                // Reads the listener's offset, the next page of ids.
                                List idSubList = UiUtils.getPage(ids, offset, 10);
                                for (String id : (List<String>) idSubList) {
                                    Task<DocumentSnapshot> nextPageTask = firestore.document(id).get();
                                    nextPageTasks.add(nextPageTask);
                                }
                                Tasks.whenAllSuccess(nextPageTasks).addOnSuccessListener(new OnSuccessListener<List<Object>>() {
                                    @Override
                                    public void onSuccess(List<Object> snapshots) {
                                        for (DocumentSnapshot documentSnapshot : (List<DocumentSnapshot>)(List) snapshots) {
                                            if (!documentSnapshot.exists()) {
                                                continue;
                                            }
                                            BaseDocument baseDocument = ((BaseDocument) documentSnapshot.toObject(modelClass)).withId(documentSnapshot.getId());
                                            items.add(baseDocument);
                                        }
                                        if (snapshots.size() < 10) {
                                            endReached = true;
                                        }
                                        // Advanced only on success, so after a failure the next
                                        // drag asks for the same page.
                                        offset = offset + 1;

                                        // Same row accounting as the query path: a page that adds
                                        // no quotes and ends paging gives a negative difference
                                        // and drops the progress row.
                                        int itemCount = getItemCount() - totalItemCount;
                                        if (itemCount > 0) {
                                            notifyItemChanged(totalItemCount - 1);
                                            notifyItemRangeInserted(totalItemCount, itemCount);
                                        } else if (itemCount < 0) {
                                            notifyItemRangeRemoved(totalItemCount + itemCount, Math.abs(itemCount));
                                        } else {
                                            notifyItemChanged(totalItemCount - 1);
                                        }

                                        setLoadingState(LoadingState.FINISHED);
                                    }
                                }).addOnFailureListener(new OnFailureListener(){
                                    @Override
                                    public void onFailure(Exception e) {
                                        setLoadingState(LoadingState.FINISHED);
                                    }
                                });

                            }
                        }
                    }
                };
                // Replaces any listener from an earlier load, so only the newest list pages.
                recyclerView.removeOnScrollListener(pagingListener);
                pagingListener = scrollListener;
                recyclerView.addOnScrollListener(scrollListener);
                setLoadingState(LoadingState.FINISHED);
            }
        }).addOnFailureListener(new OnFailureListener(){
            @Override
            public void onFailure(Exception e) {
                setLoadingState(LoadingState.FINISHED);
            }
        });
    }
}
