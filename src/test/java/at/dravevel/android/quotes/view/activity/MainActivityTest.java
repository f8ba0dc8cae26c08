/*
 * Exercises the main screen through its views and the package-visible fields listFragment,
 * reloadLists and user. The static helpers are shared with PreferencesActivityTest: start signs
 * out and builds the activity, idle drains the main looper, showTab switches pages, and drag,
 * actionDialog, labels and choose page the lists and pick action-dialog entries by their label.
 * Each helper that changes state ends with idle, so the assertions after it see loaded lists and
 * shown dialogs.
 */
package at.dravevel.android.quotes.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.quotes.ui.QuoteListAdapter;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.model.Quote;
import at.dravevel.android.quotes.model.QuoteStats;
import at.dravevel.android.quotes.service.QuoteApplication;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The main screen's jobs, as a user runs them on the seeded database. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Signing out first keeps a user from an earlier test out of this one; setup() takes the
     * activity through to resume, and idle lets the first page load.
     */
    static MainActivity start() {
        FirebaseAuth.getInstance().signOut();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Run several times because work finishing on other threads may post to the main looper
        // after a pass has already emptied it.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Only drains the looper before reading; getResult throws if the task has not completed or has
     * failed.
     */
    static <T> T await(Task<T> task) {
        idle();
        return task.getResult();
    }

    /**
     * smoothScroll is false so the page changes at once; the returned listFragment is read after
     * the switch, and the tests use it as the shown tab's list.
     */
    static QuoteListFragment showTab(MainActivity activity, int index) {
        ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(index, false);
        idle();
        return activity.listFragment;
    }

    static RecyclerView list(QuoteListFragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    /** A finger drag from the bottom of the view to its top. */
    static void drag(View view) {
        // Starts 10 pixels above the bottom so the down event lands inside the view.
        drag(view, view.getHeight() - 10, 0);
    }

    /** A finger drag along the middle of the view, from one height to another in steps of 50 pixels. */
    static void drag(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        // Moves are 50 pixels apart, and the sign follows the direction: from 990 to 0 the moves
        // go 940, 890, down to 40, then the up event lands at 0; with equal heights there are no
        // moves at all.
        int step = toY > fromY ? 50 : -50;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int y = fromY + step; step > 0 ? y < toY : y > toY; y += step) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, toY, 0));
        idle();
    }

    /**
     * Opens the long-press actions as a row would, always passing position 0 whatever the quote's
     * place in the list.
     */
    static AlertDialog actionDialog(MainActivity activity, Quote quote) {
        activity.onQuoteLongClick(quote, 0);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> labels(AlertDialog dialog) {
        List<String> labels = new ArrayList<>();
        ListView items = dialog.getListView();
        // The text of each entry in order, which choose matches against, including the check-mark
        // suffix on votes already given.
        for (int i = 0; i < items.getAdapter().getCount(); i++) labels.add(items.getAdapter().getItem(i).toString());
        return labels;
    }

    static void choose(AlertDialog dialog, String label) {
        int index = labels(dialog).indexOf(label);
        assertTrue(label + " in " + labels(dialog), index >= 0);
        // The click uses the child view at that index, so the entry must be laid out; a missing
        // label fails the assert, which reports all the labels.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(index), index, index);
        idle();
    }

    @Test
    public void startsWithFourTabsAndTheQuotesOfTheAppLanguage() {
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Bookmarks", tabs.getTabAt(1).getText().toString());

        List<Quote> quotes = activity.listFragment.getQuotes();
        // The first page holds ten quotes, all in the app language, from the default collection
        // and published.
        assertEquals(10, quotes.size());
        for (Quote quote : quotes) {
            assertEquals("en", quote.getLocale());
            assertEquals("dflt", quote.getCollection());
            assertTrue(quote.isPublished());
        }
        // The wait overlay is hidden once loading has ended.
        assertFalse(activity.findViewById(R.id.screen_wait).isShown());
    }

    @Test
    public void listsPageOnScrollWithAdRowsAndShowTheirRows() {
        MainActivity activity = start();
        QuoteListFragment all = activity.listFragment;
        RecyclerView list = list(all);
        QuoteListAdapter adapter = (QuoteListAdapter) list.getAdapter();
        // View type 1 is an ad row, 0 a quote row and 2 the progress row: the list opens with an
        // ad and ends with the progress row while more pages may follow.
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(2, adapter.getItemViewType(adapter.getItemCount() - 1));

        // Adapter position 1 is the first quote because position 0 holds the ad.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        Quote first = (Quote) all.getQuotes().get(0);
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Holding for a second passes the long-press timeout, so the row opens the action dialog
        // and starts no activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertTrue("a long press opens the actions", ShadowDialog.getLatestDialog().isShowing());
        assertNull("and not the quote", shadowOf(activity).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(first.getQuote(), ((TextView) row.findViewById(R.id.quoteTxt)).getText().toString());
        assertEquals(first.getAttribution(), ((TextView) row.findViewById(R.id.attributionTxt)).getText().toString());
        assertEquals(String.valueOf(first.getLikes()), ((TextView) row.findViewById(R.id.likesTxt)).getText().toString());
        assertTrue(row.findViewById(R.id.likes).isShown());
        assertFalse(row.findViewById(R.id.shares).isShown());
        assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());

        drag(list);
        // Dragging to the end loads another page.
        assertTrue(all.getQuotes().size() > 10);
        assertEquals(1, adapter.getItemViewType(13));
        // One ad precedes every twelve quotes, so a quote's row is index + index / 12 + 1: index
        // 12 lands at 14 after the ad at 13, and index 24 at 27 after the ad at 26.
        assertEquals(14, adapter.toItemPosition(12));
        assertEquals(27, adapter.toItemPosition(24));
        list.scrollToPosition(14);
        idle();
        assertEquals(((Quote) all.getQuotes().get(12)).getQuote(),
                ((TextView) list.findViewHolderForAdapterPosition(14).itemView.findViewById(R.id.quoteTxt)).getText().toString());
        for (Object quote : all.getQuotes()) assertEquals("en", ((Quote) quote).getLocale());

        // Tab 3 lists the community's published quotes from the 'user' collection.
        QuoteListFragment community = showTab(activity, 3);
        assertFalse(community.getQuotes().isEmpty());
        for (Object o : community.getQuotes()) {
            Quote quote = (Quote) o;
            assertEquals("user", quote.getCollection());
            assertTrue(quote.isPublished());
        }
        // fewer than a page: paging ends, no progress row
        RecyclerView communityList = list(community);
        // The community has fewer quotes than a page, so paging ends and the last row is not a
        // progress row.
        assertTrue(communityList.getAdapter().getItemViewType(communityList.getAdapter().getItemCount() - 1) != 2);
        View communityRow = communityList.findViewHolderForAdapterPosition(1).itemView;
        // Community rows show the info line with the author's display name.
        assertTrue(communityRow.findViewById(R.id.info1).isShown());
        assertEquals(((Quote) community.getQuotes().get(0)).getUserDisplayName(),
                ((TextView) communityRow.findViewById(R.id.authorTxt)).getText().toString());
    }

    @Test
    public void searchReloadsAfterTheLastKeyWithMatchingQuotes() {
        MainActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // Two queries in a row; only the last one runs, and only after 500 ms have passed without
        // a further key.
        search.setQuery("wisd", false);
        search.setQuery("wisdom", false);
        // At 499 ms the list still holds the ten unsearched quotes; one more millisecond sets the
        // search off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(10, activity.listFragment.getQuotes().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        idle();
        List<?> found = activity.listFragment.getQuotes();
        // Exactly one seeded quote contains 'wisdom'.
        assertEquals(1, found.size());
        assertTrue(((Quote) found.get(0)).getQuote().contains("wisdom"));

        search.setQuery("zzzz", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idle();
        assertTrue(activity.listFragment.getQuotes().isEmpty());

        // a search with no word matches nothing either
        search.setQuery("?!", false);
        // '?!' holds no word, and it matches nothing rather than everything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idle();
        assertTrue(activity.listFragment.getQuotes().isEmpty());

        // a cleared box ends the search: the list as it was before
        search.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idle();
        // Clearing the box brings back ten quotes in random order, as before the search.
        assertEquals(10, activity.listFragment.getQuotes().size());
        assertEquals("random", activity.listFragment.getFilters().getSortBy());
    }

    @Test
    public void filterDialogOffersTheListsSortsAndReloadsInThatOrder() {
        MainActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_filter));
        idle();
        FilterDialogFragment dialog = (FilterDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("filters");
        Spinner sort = dialog.getView().findViewById(R.id.spinner_sort);
        // Seven sort choices on the all-quotes tab, with Random selected at first.
        assertEquals(7, sort.getAdapter().getCount());
        assertEquals("Random", sort.getSelectedItem());

        for (int i = 0; i < sort.getAdapter().getCount(); i++) {
            // Picks Likes by its label rather than by a fixed position.
            if ("Likes".equals(sort.getAdapter().getItem(i))) sort.setSelection(i);
        }
        dialog.getView().findViewById(R.id.button_search).performClick();
        idle();
        List<?> quotes = activity.listFragment.getQuotes();
        // Each quote has at least as many likes as the next one, so the order is descending.
        for (int i = 1; i < quotes.size(); i++) {
            assertTrue(((Quote) quotes.get(i - 1)).getLikes() >= ((Quote) quotes.get(i)).getLikes());
        }
        assertEquals("likes", activity.listFragment.getFilters().getSortBy());
        // the next page follows the new order
        drag(list(activity.listFragment));
        // The same list object grows in place: the next page adds six quotes to make 16, still
        // descending across the page boundary.
        assertEquals(16, quotes.size());
        for (int i = 1; i < quotes.size(); i++) {
            assertTrue(((Quote) quotes.get(i - 1)).getLikes() >= ((Quote) quotes.get(i)).getLikes());
        }

        QuoteListFragment mine = showTab(activity, 2);
        mine.getFilterDialog().show(activity.getSupportFragmentManager(), "mine");
        idle();
        Spinner mineSort = mine.getFilterDialog().getView().findViewById(R.id.spinner_sort);
        // The own-quotes tab has eight sort choices and starts sorted by date added.
        assertEquals(8, mineSort.getAdapter().getCount());
        assertEquals("Date added", mineSort.getSelectedItem());
    }

    @Test
    public void ownQuotesAreAddedEditedPublishedUnpublishedAndDeleted() {
        MainActivity activity = start();
        // A random suffix makes the text unique, so the quote just added is the one found first on
        // the own-quotes tab.
        String text = "Mine " + UUID.randomUUID();
        activity.findViewById(R.id.addQuoteBtn).performClick();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editQuoteText)).setText(text);
        ((EditText) add.findViewById(R.id.editQuoteAuthor)).setText(" ");
        // The author is left blank, as a single space.
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        QuoteListFragment mine = showTab(activity, 2);
        // The newest own quote comes first.
        Quote quote = (Quote) mine.getQuotes().get(0);
        assertEquals(text, quote.getQuote());
        assertNull("no author: shared and copied without \" - \"", quote.getAttribution());
        assertFalse(quote.isPublished());

        AlertDialog actions = actionDialog(activity, quote);
        // The owner gets Edit, Delete and Publish after the bookmark and the votes.
        assertEquals(List.of("Bookmark", "Like", "Dislike", "Edit", "Delete", "Publish"), labels(actions));
        choose(actions, "Edit");
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editQuoteText)).setText(text + " changed");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(text + " changed", ((Quote) mine.getQuotes().get(0)).getQuote());

        // an anonymous user is sent to sign in first
        choose(actionDialog(activity, quote), "Publish");
        // An anonymous user who publishes is sent to sign-in for a result, with Google among the
        // offered providers.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(signIn.getStringArrayListExtra("providers").contains("google.com"));
        // the sign-in screen upgrades the anonymous user, who keeps the quotes
        await(FirebaseAuth.getInstance().getCurrentUser()
                .linkWithCredential(new AuthCredential("me@example.org", "Me", null)));
        // The sign-in result is delivered by hand once the credential is linked; the same user
        // keeps the quotes, so the next Publish goes through.
        activity.onActivityResult(MainActivity.REQUEST_SIGN_IN, Activity.RESULT_OK, null);

        choose(actionDialog(activity, quote), "Publish");
        assertTrue(quote.isPublished());
        // Publishing marks the quote and flags list 3, the community tab, for reload, so switching
        // there shows the quote.
        assertTrue(activity.reloadLists[3]);
        QuoteListFragment community = showTab(activity, 3);
        assertTrue(community.getQuotes().contains(quote));

        choose(actionDialog(activity, quote), "Unpublish");
        assertFalse(quote.isPublished());
        showTab(activity, 2);
        choose(actionDialog(activity, quote), "Bookmark");
        // Bookmarked just before deleting, so the check on the next start proves that deletion
        // also drops the bookmark.
        choose(actionDialog(activity, quote), "Delete");
        assertFalse(mine.getQuotes().contains(quote));

        // the deleted quote leaves no bookmark behind for the next start
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second activity, built without signing out, reads the stored bookmarks anew, and its
        // bookmarks tab must be empty.
        idle();
        assertTrue(showTab(next, 1).getQuotes().isEmpty());
    }

    @Test
    public void votesAndBookmarkFromTheActionDialogFollowTheUser() {
        MainActivity activity = start();
        // The quote at list index 1, one the user does not own.
        Quote quote = (Quote) activity.listFragment.getQuotes().get(1);
        int likes = quote.getLikes();

        choose(actionDialog(activity, quote), "Like");
        // A like raises the listed count by one and records the quote's id among the user's likes.
        assertEquals(likes + 1, ((Quote) activity.listFragment.getQuotes().get(1)).getLikes());
        assertTrue(activity.user.getLikes().contains(quote.getDocumentId()));
        AlertDialog again = actionDialog(activity, quote);
        // A quote the user does not own offers only three actions, and the vote given carries a
        // check mark.
        assertEquals(List.of("Bookmark", "Like \u2713", "Dislike"), labels(again));

        choose(again, "Dislike");
        // Dislike replaces the like: the count returns to its start and the id moves from likes to
        // dislikes.
        assertEquals(likes, ((Quote) activity.listFragment.getQuotes().get(1)).getLikes());
        assertTrue(activity.user.getDislikes().contains(quote.getDocumentId()));
        assertFalse(activity.user.getLikes().contains(quote.getDocumentId()));

        choose(actionDialog(activity, quote), "Bookmark");
        // Bookmarking flags list 1, the bookmarks tab, for reload.
        assertTrue(activity.reloadLists[1]);
        assertTrue(labels(actionDialog(activity, quote)).contains("Bookmark \u2713"));
        QuoteListFragment bookmarks = showTab(activity, 1);
        assertEquals(List.of(quote), bookmarks.getQuotes());

        // the last bookmark removed: an empty list
        choose(actionDialog(activity, quote), "Bookmark \u2713");
        // Leaving the tab and coming back reloads it; with the last bookmark removed the list is
        // empty, not stale.
        showTab(activity, 0);
        showTab(activity, 1);
        assertTrue(bookmarks.getQuotes().isEmpty());
    }

    @Test
    public void bookmarksPageOnScrollAndLeaveOutDeletedQuotes() {
        MainActivity activity = start();
        // the newest bookmark first, ten to a page; the first and last were deleted since
        QuoteStats user = QuoteApplication.getQuoteStore();
        // Fourteen ids in this order, and bookmarks load newest first, ten to a page: gone2 and
        // q12 to q04 make the first page, nine of them existing, and q03 to q01 with gone add
        // three more, twelve in all.
        for (String id : List.of("gone", "q01", "q02", "q03", "q04", "q05", "q06", "q07", "q08", "q09", "q10", "q11", "q12", "gone2")) {
            user.getBookmarks().add(id);
            // The metadata gives each bookmark the English locale.
            user.getBookmarksMeta().put(id, new HashMap<>(Map.of("locale", "en")));
        }
        QuoteListFragment bookmarks = showTab(activity, 1);
        assertEquals(9, bookmarks.getQuotes().size());
        drag(list(bookmarks));
        assertEquals(12, bookmarks.getQuotes().size());
    }

    @Test
    public void aClosedMainScreenLeavesNoAdsToTheNext() throws InterruptedException {
        // A first main screen is built and destroyed before the one under test; the ad row of the
        // second must be made with the second activity as its context.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        MainActivity activity = start();
        // Gives work on real background threads time to finish before the looper is drained.
        Thread.sleep(300);
        RecyclerView list = list(activity.listFragment);
        drag(list);
        list.scrollToPosition(13);
        idle();
        // Adapter position 13 is the second ad row, after the first twelve quotes.
        View ad = ((ViewGroup) list.findViewHolderForAdapterPosition(13).itemView).getChildAt(0);
        assertSame(activity, ad.getContext());
    }

    @Test
    public void adRowsHoldOneAdViewPerSlotAcrossRebinds() {
        MainActivity activity = start();
        RecyclerView list = list(activity.listFragment);
        ViewGroup adRow = (ViewGroup) list.findViewHolderForAdapterPosition(0).itemView;
        AdView ad = (AdView) adRow.getChildAt(0);
        // Rebinding position 0 must reuse the same AdView, and the adapter holds one ad view for
        // the one slot shown.
        list.getAdapter().notifyItemChanged(0);
        idle();
        ViewGroup rebound = (ViewGroup) list.findViewHolderForAdapterPosition(0).itemView;
        assertSame(ad, rebound.getChildAt(0));
        assertEquals(1, ((QuoteListAdapter) list.getAdapter()).getAdViews().size());
    }
}
