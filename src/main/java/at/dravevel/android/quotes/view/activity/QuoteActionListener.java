/*
 * Handles a choice from a quote's action dialog by matching the chosen label against localized
 * action strings, with or without a trailing check mark. Bookmark, upvote and downvote call the
 * matching QuoteRepository toggle. On success they update the quote's counters, the user's data
 * and MainActivity, and on failure they show a toast. Edit opens EditQuoteDialog, and delete hands
 * its result to DeleteCompleteListener. Publish toggles visibility, or starts sign-in for
 * anonymous users.
 */
package at.dravevel.android.quotes.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.core.util.Pair;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.model.Quote;

import app.util.AnalyticsEvents;
import app.util.SignInHelper;

import quotes.repository.QuoteRepository;

import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

class QuoteActionListener implements DialogInterface.OnClickListener {
    final MainActivity.QuoteClickHandler owner;
    final MainActivity mainActivity;
    final CharSequence[] items;
    final Quote quote;
    final Activity hostActivity;
    /**
     * This is the quote's index in its list, passed to the edit dialog and the delete listener.
     */
    final int position;

    QuoteActionListener(MainActivity.QuoteClickHandler owner, MainActivity mainActivity, CharSequence[] items, Quote quote, Activity activity, int position) {
        this.owner = owner;
        this.mainActivity = mainActivity;
        this.items = items;
        this.quote = quote;
        this.hostActivity = activity;
        this.position = position;
    }

    private void onBookmarkToggled(Quote quote, Integer counter) {
        // counter is the change the repository reports. Only 1 counts as bookmarked, and anything
        // else is treated as removed. For example, 4 bookmarks with counter 1 become 5 and the id
        // is added.
        quote.setBookmarks(quote.getBookmarks() + counter);
        owner.activity.updateQuote(quote);

        if (counter == 1) {
            owner.activity.user.getBookmarks().add(quote.getDocumentId());

            // save the quote's locale in the bookmark meta data
            Map<String, Object> locale = new HashMap<>();
            // The entry is keyed by document id, so the meta entry is added and removed together
            // with the bookmark id.
            locale.put("locale", quote.getLocale());
            owner.activity.user.getBookmarksMeta().put(quote.getDocumentId(), locale);

        } else {
            owner.activity.user.getBookmarks().remove(quote.getDocumentId());
            owner.activity.user.getBookmarksMeta().remove(quote.getDocumentId());
        }

        AnalyticsEvents.logBookmark(owner.getContext(), quote, counter == 1);

        // Index 1 of reloadLists is marked so that list reloads.
        owner.activity.reloadLists[1] = true;
    }

    private void showBookmarkError(Exception e) {
        Toast.makeText(owner.activity, "Error: " + e.getMessage(),
                Toast.LENGTH_LONG).show();
    }

    private void onUpvoted(Quote quote, Pair<Integer, Integer> counters) {
        // counters.first is the change in likes and counters.second the change in dislikes. For
        // example, (1, 0) on 7 likes and 2 dislikes gives 8 and 2.
        quote.setLikes(quote.getLikes() + counters.first);
        quote.setDislikes(quote.getDislikes() + counters.second);
        owner.activity.updateVoteState(quote, counters);
        AnalyticsEvents.logUpvote(owner.activity, quote);
        owner.activity.updateQuote(quote);
    }

    private void showUpvoteError(Exception e) {
        Toast.makeText(owner.activity, "Error: " + e.getMessage(),
                Toast.LENGTH_LONG).show();
    }

    private void onDownvoted(Quote quote, Pair<Integer, Integer> counters) {
        quote.setLikes(quote.getLikes() + counters.first);
        quote.setDislikes(quote.getDislikes() + counters.second);
        owner.activity.updateVoteState(quote, counters);
        AnalyticsEvents.logDownvote(owner.activity, quote);
        owner.activity.updateQuote(quote);
    }

    private void showDownvoteError(Exception e) {
        Toast.makeText(owner.activity, "Error: " + e.getMessage(),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (items[which].equals(owner.activity.getString(R.string.action_bookmark)) || items[which].equals(owner.activity.getString(R.string.action_bookmark) + " \u2713")) {
            // Listeners tied to owner.activity are removed when the activity stops, so a late
            // result does not touch a stopped screen.
            QuoteRepository.toggleBookmark(owner.activity.user, quote)
                    .addOnSuccessListener(owner.activity, counter -> onBookmarkToggled(quote, counter))
                    .addOnFailureListener(owner.activity, e -> showBookmarkError(e));
        }

        if (items[which].equals(owner.activity.getString(R.string.action_upvote)) || items[which].equals(owner.activity.getString(R.string.action_upvote) + " \u2713")) {
            QuoteRepository.toggleLike(owner.activity.user, quote)
                    .addOnSuccessListener(owner.activity, counter -> onUpvoted(quote, counter))
                    .addOnFailureListener(owner.activity, e -> showUpvoteError(e));
        }

        if (items[which].equals(owner.activity.getString(R.string.action_downvote)) || items[which].equals(owner.activity.getString(R.string.action_downvote) + " \u2713")) {
            QuoteRepository.toggleDislike(owner.activity.user, quote)
                    .addOnSuccessListener(owner.activity, counter -> onDownvoted(quote, counter))
                    .addOnFailureListener(owner.activity, e -> showDownvoteError(e));
        }

        if (items[which].equals(owner.activity.getString(R.string.action_edit))) {
            // EditQuoteDialog is an inner class of MainActivity, which is why it needs the
            // qualified new.
            owner.activity.new EditQuoteDialog(hostActivity, quote, position).show();
        }

        if (items[which].equals(owner.activity.getString(R.string.action_delete))) {

            // The complete listener gets the position and the quote, and it runs whether the
            // delete succeeded or failed.
            QuoteRepository.deleteQuote(quote).addOnCompleteListener(owner.activity.new DeleteCompleteListener(position, quote));
        }

        if (items[which].equals(owner.activity.getString(R.string.action_publish)) || items[which].equals(owner.activity.getString(R.string.action_unpublish))) {
            // Anonymous accounts are sent to sign-in, and nothing is published.
            if (FirebaseAuth.getInstance().getCurrentUser().isAnonymous()) {
                SignInHelper.startSignIn(owner.activity);

            } else {
                // These listeners are not tied to the activity, unlike the ones above.
                QuoteRepository.publishQuote(quote, FirebaseAuth.getInstance().getCurrentUser())
                        .addOnSuccessListener(new PublishSuccessListener(this))
                        .addOnFailureListener(new ShowErrorListener(this));
            }
        }
    }
}
