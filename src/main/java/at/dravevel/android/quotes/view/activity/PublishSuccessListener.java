/*
 * After a publish call succeeds, flips the quote's published flag locally, refreshes it in
 * MainActivity and marks list 3 for reload.
 */
package at.dravevel.android.quotes.view.activity;

import at.dravevel.android.quotes.model.Quote;

import com.google.android.gms.tasks.OnSuccessListener;

class PublishSuccessListener implements OnSuccessListener {

    final QuoteActionListener listener;

    PublishSuccessListener(QuoteActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object aVoid) {
        // This toggles rather than sets, because the same listener serves both publish and
        // unpublish.
        listener.quote.setPublished(!listener.quote.isPublished());
        listener.owner.activity.updateQuote(listener.quote);
        listener.owner.activity.reloadLists[3] = true;
    }
}
