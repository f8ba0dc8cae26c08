/*
 * Fills a quote row with the quote text, counters, author, relative date and a picture for the
 * attributed name. On bind it shows an initials badge at once, then starts a WikipediaQueryTask
 * whose callback swaps in a downloaded image through a shared Picasso instance and sets a tap
 * popup. Which counters and markers appear depends on the owning fragment's tag, that fragment's
 * sort filter and the app-wide bookmark store. The Picasso instance and its OkHttp client are
 * static, so every row shares one disk cache.
 */
package app.holders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.model.BaseDocument;
import at.dravevel.android.quotes.model.Quote;
import at.dravevel.android.quotes.model.QuoteStats;
import at.dravevel.android.quotes.service.QuoteApplication;
import at.dravevel.android.quotes.view.activity.QuoteListFragment;
import at.dravevel.android.quotes.view.support.InfoPopup;
import at.dravevel.android.quotes.view.support.QuoteActionListener;
import at.dravevel.android.quotes.view.support.SearchFilters;
import at.dravevel.android.quotes.view.support.WikipediaQueryResult;
import at.dravevel.android.quotes.view.support.WikipediaQueryTask;

import app.util.LocaleHelper;
import app.util.UiUtils;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class QuoteViewHolder extends BaseQuoteViewHolder {

    final Context context;
    /**
     * The fragment must be a QuoteListFragment, because bindQuote casts it to read its filters,
     * and it is also read for its tag on every bind.
     */
    final Fragment fragment;

    final TextView quoteText;
    final TextView attributionText;
    final TextView bookmarksText;
    final TextView commentsText;
    final View indicatorView;

    final TextView likesText;
    final TextView dislikesText;
    final TextView sharesText;
    final View indicator2View;

    public final ImageView imageView;

    final TextView authorText;
    final TextView dateText;

    /**
     * Holds the task started by the last bind, so the next bind on this recycled holder can cancel
     * it before it starts its own.
     */
    WikipediaQueryTask imageTask;

    /**
     * Built once when the class loads, so QuoteApplication.getAppContext() must already return a
     * context by then. The network interceptor overwrites Cache-Control on each response, so the
     * 100 MB cache under cacheDir/http keeps responses for 30 days whatever the server sent.
     */
    static OkHttpClient httpClient = new OkHttpClient.Builder()
            .addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    return chain.proceed(chain.request()).newBuilder()
                            .header("Cache-Control", "max-age=2592000") // 30 days
                            .build();
                }
            })
            .cache(new Cache(new File(QuoteApplication.getAppContext().getCacheDir(), "http"), 100 * 1024 * 1024))   // 100 MB
            .build();

    /**
     * One Picasso for all holders, which downloads through the caching client above.
     */
    static Picasso picasso = new Picasso.Builder(QuoteApplication.getAppContext())
            .downloader(new OkHttp3Downloader(httpClient))
            .build();

    public QuoteViewHolder(@NonNull View itemView, Fragment fragment) {
        super(itemView);
        this.context = itemView.getContext();
        this.fragment = fragment;
        this.quoteText = itemView.findViewById(R.id.quoteTxt);
        this.attributionText = itemView.findViewById(R.id.attributionTxt);
        this.bookmarksText = itemView.findViewById(R.id.bookmarksTxt);
        this.commentsText = itemView.findViewById(R.id.commentsTxt);
        this.indicatorView = itemView.findViewById(R.id.indicator);
        this.likesText = itemView.findViewById(R.id.likesTxt);
        this.dislikesText = itemView.findViewById(R.id.dislikesTxt);
        this.sharesText = itemView.findViewById(R.id.sharesTxt);
        this.indicator2View = itemView.findViewById(R.id.indicator2);
        this.imageView = itemView.findViewById(R.id.image);
        this.authorText = itemView.findViewById(R.id.authorTxt);
        this.dateText = itemView.findViewById(R.id.dateTxt);

    }

    /**
     * Any document bound here must be a Quote; anything else fails the cast.
     */
    @Override
    public void bind(final int position, final BaseDocument document, final QuoteActionListener listener) {
        bindQuote(position, (Quote) document, listener);
    }

    public void bindQuote(final int position, final Quote quote, final QuoteActionListener listener) {
        // Sets the row click and long-click handlers first, so the rest of this method deals only
        // with content.
        super.bind(position, quote, listener);

        quoteText.setText(quote.getQuote());
        attributionText.setText(quote.getAttribution());

        // Stats
        bookmarksText.setText(String.valueOf(quote.getBookmarks()));
        commentsText.setText(String.valueOf(quote.getComments()));
        likesText.setText(String.valueOf(quote.getLikes()));
        dislikesText.setText(String.valueOf(quote.getDislikes()));
        sharesText.setText(String.valueOf(quote.getShares()));

        // User info
        String author = quote.getUserDisplayName() != null ? quote.getUserDisplayName() : context.getString(R.string.anonymous);
        authorText.setText(author);
        // With no creation date the date text is left as it was, which on a recycled row is the
        // date of the quote bound before.
        if (quote.getCreationDate() != null) {
            String date = UiUtils.getRelativeTime(quote.getCreationDate().getTime());
            dateText.setText(date);
        }

        // Logo or wikimedia image
        if (imageTask != null) {
            // Asks the previous bind's task to stop, because it was started for another quote that
            // was shown in this same view.
            imageTask.cancel(true);   // stop last image task
        }
        // The badge shows the attribution's initials on a palette color picked by position % 17,
        // so position 20 uses entry 3. It is shown at once and is later reused as Picasso's
        // placeholder.
        Drawable drawable = UiUtils.createTextDrawable(UiUtils.getInitials(quote.getAttribution()),
                (Integer) UiUtils.palette.get(position % 17), 240, 240);
        imageView.setImageDrawable(drawable);
        imageView.setTag(position);
        // The callback gets the image view through a weak reference and does nothing if it is
        // gone. An image source starts a Picasso load cropped to fit the view. A tap on the image
        // then shows the extract if there is one, or otherwise the query term when it is not
        // empty.
        imageTask = new WikipediaQueryTask(imageView, new WikipediaQueryTask.QueryCallback() {
            @Override
            public void onQueryResult(final String term, final WeakReference weakReference, final WikipediaQueryResult result) {
                if (weakReference != null) {
                    ImageView iv = (ImageView) weakReference.get();
                    if (iv != null) {
                        if (result != null && result.getImageSource()!= null) {
                            picasso.load(result.getImageSource()).fit().centerCrop().placeholder(drawable).into(iv);
                        }
                        if (result != null && result.getExtract() != null) {
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new InfoPopup(v, result.getExtract());
                                }
                            });
                        } else {
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (term != null && !term.isEmpty()) {
                                        new InfoPopup(v, term);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
        // The lookup term is the attribution, in the app's current language as given by
        // LocaleHelper.
        imageTask.execute(
                quote.getAttribution(),
                LocaleHelper.getLanguage(imageView.getContext()));

        // Only under the fragment tag "f2" does the second marker follow the published flag; under
        // other tags its visibility is not touched.
        if (fragment.getTag().equals("f2")) {
            if (quote.isPublished()) {
                indicator2View.setVisibility(View.VISIBLE);
            } else {
                indicator2View.setVisibility(View.INVISIBLE);
            }
        }

        // The info1 view shows only under the tag "f3" and is removed from the layout otherwise.
        if (fragment.getTag().equals("f3")) {
            itemView.findViewById(R.id.info1).setVisibility(View.VISIBLE);
        } else {
            itemView.findViewById(R.id.info1).setVisibility(View.GONE);
        }

        // The sort key picks the counters: "bookmarks" shows only bookmarks, "shares" shows only
        // shares, and any other value shows likes, dislikes and comments. With no filters or no
        // sort key, the counters keep whatever visibility they last had.
        SearchFilters filters = ((QuoteListFragment) fragment).getFilters();
        if (filters != null && filters.getSortBy() != null) {
            if (filters.getSortBy().equals("bookmarks")) {
                itemView.findViewById(R.id.likes).setVisibility(View.GONE);
                itemView.findViewById(R.id.dislikes).setVisibility(View.GONE);
                itemView.findViewById(R.id.comments).setVisibility(View.GONE);
                itemView.findViewById(R.id.bookmarks).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.shares).setVisibility(View.GONE);
            } else if (filters.getSortBy().equals("shares")) {
                itemView.findViewById(R.id.likes).setVisibility(View.GONE);
                itemView.findViewById(R.id.dislikes).setVisibility(View.GONE);
                itemView.findViewById(R.id.comments).setVisibility(View.GONE);
                itemView.findViewById(R.id.bookmarks).setVisibility(View.GONE);
                itemView.findViewById(R.id.shares).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.likes).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.dislikes).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.comments).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.bookmarks).setVisibility(View.GONE);
                itemView.findViewById(R.id.shares).setVisibility(View.GONE);
            }
        }

        // The bookmark marker shows when the app-wide store lists this quote's document id;
        // INVISIBLE keeps its space, so the row layout does not shift.
        QuoteStats quoteStats = QuoteApplication.getQuoteStore();
        if (quoteStats != null) {
            if (quoteStats.getBookmarks().contains(quote.getDocumentId())) {
                indicatorView.setVisibility(View.VISIBLE);
            } else {
                indicatorView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
