package at.dravevel.android.quotes.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.model.Quote;
import at.dravevel.android.quotes.service.QuoteApplication;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The quote screen's jobs, opened from the list as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class QuoteActivityTest {

    static QuoteActivity open(int position) {
        MainActivity main = MainActivityTest.start();
        main.onQuoteEdit((Quote) main.listFragment.getQuotes().get(position), position);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        QuoteActivity activity = Robolectric.buildActivity(QuoteActivity.class, intent).setup().get();
        MainActivityTest.idle();
        return activity;
    }

    static QuoteFragment page(QuoteActivity activity) {
        return (QuoteFragment) activity.getSupportFragmentManager().findFragmentByTag("f" + activity.getViewPager().getCurrentItem());
    }

    static List<String> events() {
        List<String> names = new ArrayList<>();
        for (android.util.Pair<String, ?> event : FirebaseAnalytics.getLoggedEvents()) names.add(event.first);
        return names;
    }

    @Test
    public void opensAtTheTappedQuoteWithItsFontAuthorLinkToolbarAndHints() {
        QuoteActivity activity = open(3);
        ViewPager2 pager = activity.getViewPager();
        assertEquals(3, pager.getCurrentItem());
        QuoteFragment fragment = page(activity);
        TextView text = fragment.getView().findViewById(R.id.quoteTxt);
        assertEquals(fragment.getQuote().getQuote(), text.getText().toString());
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());

        TextView author = fragment.getView().findViewById(R.id.attributionTxt);
        ClickableSpan[] links = ((Spanned) author.getText()).getSpans(0, author.length(), ClickableSpan.class);
        links[0].onClick(author);
        String url = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith("https://en.m.wikipedia.org/wiki/" + fragment.getQuote().getAttribution().split(" ")[0]));

        pager.setCurrentItem(4, false);
        MainActivityTest.idle();
        assertEquals(((Quote) activity.getQuotes().get(4)).getQuote(),
                ((TextView) page(activity).getView().findViewById(R.id.quoteTxt)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(activity.getToolbar().getTranslationY() < 0);
        activity.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, activity.getToolbar().getTranslationY(), 0.01);

        View hint = activity.findViewById(R.id.swipeHint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.GONE, open(0).findViewById(R.id.swipeHint).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.authorHint).getVisibility());

        activity.finish();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(4, result.getIntExtra("position", -1));
        assertEquals(activity.getQuotes().size(), result.getParcelableArrayListExtra("data").size());
    }

    @Test
    public void menuVotesAndBookmarkMoveCountsIconsAndTheUsersLists() {
        QuoteActivity activity = open(1);
        QuoteFragment fragment = page(activity);
        Quote quote = fragment.getQuote();
        int likes = quote.getLikes();
        TextView likeCount = activity.getToolbar().getMenu().findItem(R.id.action_upvote).getActionView().findViewById(R.id.upvoteCount);

        shadowOf(activity).clickMenuItem(R.id.action_upvote);
        MainActivityTest.idle();
        assertEquals(likes + 1, quote.getLikes());
        assertEquals(String.valueOf(likes + 1), likeCount.getText().toString());
        assertTrue(QuoteApplication.getQuoteStore().getLikes().contains(quote.getDocumentId()));

        shadowOf(activity).clickMenuItem(R.id.action_downvote);
        MainActivityTest.idle();
        assertEquals(likes, quote.getLikes());
        assertTrue(QuoteApplication.getQuoteStore().getDislikes().contains(quote.getDocumentId()));
        assertFalse(QuoteApplication.getQuoteStore().getLikes().contains(quote.getDocumentId()));

        int bookmarks = quote.getBookmarks();
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        MainActivityTest.idle();
        assertEquals(bookmarks + 1, quote.getBookmarks());
        assertTrue(QuoteApplication.getQuoteStore().getBookmarks().contains(quote.getDocumentId()));
        activity.finish();
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("bookmarksChanged", false));
        assertTrue(events().contains("bookmark_add"));
    }

    @Test
    public void sharesAsTextOrImageAndCopies() {
        QuoteActivity activity = open(2);
        Quote quote = page(activity).getQuote();
        int shares = quote.getShares();

        activity.wallpapersEnabled = false;
        activity.prettyFontsEnabled = false;
        shadowOf(activity).clickMenuItem(R.id.action_share);
        MainActivityTest.idle();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(quote.getQuote() + " - " + quote.getAttribution(), text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(shares + 1, quote.getShares());

        activity.prettyFontsEnabled = true;
        shadowOf(activity).clickMenuItem(R.id.action_share);
        MainActivityTest.idle();
        Intent image = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://at.dravevel.android.quotes.fileprovider/screenshots/",
                image.getParcelableExtra(Intent.EXTRA_STREAM).toString().replaceAll("[^/]*$", ""));

        shadowOf(activity).clickMenuItem(R.id.action_copyToClipboard);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(quote.getQuote() + " - " + quote.getAttribution(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(events().containsAll(List.of("share_text", "share_image", "share")));
    }
}
