/*
 * Exercises the quote screen under Robolectric, opening it the way the main list does. open starts
 * the main activity, taps a quote and builds QuoteActivity from the intent that tap started.
 * openQuote fetches a quote by id and builds the intent with MainActivity.createQuoteIntent, and
 * page finds the visible QuoteFragment by its ViewPager2 tag. The tests drive toolbar menu items,
 * dialogs, the comment sheet and the background loader. Results are read through shadows, the
 * result intent, and the analytics events logged after the offset each test instance takes when it
 * is created.
 */
package at.dravevel.android.quotes.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.model.Quote;
import at.dravevel.android.quotes.service.QuoteApplication;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import quotes.repository.QuoteRepository;

/** The quote screen's jobs, opened from the list as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class QuoteActivityTest {

    static QuoteActivity open(int position) {
        MainActivity main = MainActivityTest.start();
        // onQuoteClick must start QuoteActivity for a result; otherwise
        // getNextStartedActivityForResult returns null and reading .intent throws.
        main.onQuoteClick((Quote) main.listFragment.getQuotes().get(position), position);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Building from that exact intent gives the screen what the list passed, which the first
        // test checks by the pager opening at the tapped position.
        QuoteActivity activity = Robolectric.buildActivity(QuoteActivity.class, intent).setup().get();
        MainActivityTest.idle();
        return activity;
    }

    static QuoteFragment page(QuoteActivity activity) {
        // FragmentStateAdapter tags each page fragment "f" plus its item id, which equals the
        // position while the adapter keeps its default ids; null means the current page isn't
        // attached yet.
        return (QuoteFragment) activity.getSupportFragmentManager().findFragmentByTag("f" + activity.getViewPager().getCurrentItem());
    }

    /** Events logged before this test began: the stand-in keeps them for the whole run. */
    private final int logged = FirebaseAnalytics.getLoggedEvents().size();

    /** The names of the events logged since this test began. */
    List<String> events() {
        List<String> names = new ArrayList<>();
        // The sublist from logged up to the current size holds only this test's events; each name
        // is the Pair's first element, and the parameters are ignored.
        for (Pair<String, ?> event : FirebaseAnalytics.getLoggedEvents().subList(logged, FirebaseAnalytics.getLoggedEvents().size())) names.add(event.first);
        return names;
    }

    @Test
    public void opensAtTheTappedQuoteWithItsFontAuthorLinkToolbarAndHints() {
        QuoteActivity activity = open(3);
        ViewPager2 pager = activity.getViewPager();
        // open(3) must leave the pager on item 3, the tapped row.
        assertEquals(3, pager.getCurrentItem());
        QuoteFragment fragment = page(activity);
        TextView text = fragment.getView().findViewById(R.id.quoteTxt);
        assertEquals(fragment.getQuote().getQuote(), text.getText().toString());
        // A typeface other than DEFAULT shows that the quote font was applied.
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());

        TextView author = fragment.getView().findViewById(R.id.attributionTxt);
        // The attribution carries a ClickableSpan; clicking the first one must open a mobile
        // Wikipedia page whose path starts with the first space-separated word of the attribution.
        ClickableSpan[] links = ((Spanned) author.getText()).getSpans(0, author.length(), ClickableSpan.class);
        links[0].onClick(author);
        String url = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith("https://en.m.wikipedia.org/wiki/" + fragment.getQuote().getAttribution().split(" ")[0]));

        // With smoothScroll false the page changes without animation, so after idling, page()
        // already returns the fragment for item 4.
        pager.setCurrentItem(4, false);
        MainActivityTest.idle();
        assertEquals(((Quote) activity.getQuotes().get(4)).getQuote(),
                ((TextView) page(activity).getView().findViewById(R.id.quoteTxt)).getText().toString());

        // After 3100 ms of idle time with no interaction, the toolbar must be slid up, that is,
        // have a negative translationY.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(activity.getToolbar().getTranslationY() < 0);
        // A user interaction must bring the toolbar back to 0 within 500 ms.
        activity.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, activity.getToolbar().getTranslationY(), 0.01);
        // an image without a picture in the toolbar is passed over by the tint
        activity.getToolbar().addView(new ImageView(activity));
        // The layout pass runs the toolbar tint over every child, including the image without a
        // drawable, and must not fail.
        activity.getToolbar().requestLayout();
        MainActivityTest.idle();

        // a finger swiping up on the quote opens the comments
        MainActivityTest.drag(page(activity).getView());
        // The comment sheet is added to the page fragment's child manager, not to the activity's.
        assertTrue(page(activity).getChildFragmentManager().getFragments().get(0) instanceof CommentSheet);

        View hint = activity.findViewById(R.id.swipeHint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // Tapping the swipe hint hides it, and the choice lasts: a newly opened quote screen
        // starts with the hint gone, while the author hint stays visible.
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.GONE, open(0).findViewById(R.id.swipeHint).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.authorHint).getVisibility());

        // finish sets the result the main list reads: the last position, 4 after the page change,
        // and the full quote list under "data".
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
        // The like count sits in the upvote item's action view and is captured before any vote.
        TextView likeCount = activity.getToolbar().getMenu().findItem(R.id.action_upvote).getActionView().findViewById(R.id.upvoteCount);

        // An upvote raises likes by one, updates the count text and adds the document id to the
        // store's likes.
        shadowOf(activity).clickMenuItem(R.id.action_upvote);
        MainActivityTest.idle();
        assertEquals(likes + 1, quote.getLikes());
        assertEquals(String.valueOf(likes + 1), likeCount.getText().toString());
        assertTrue(QuoteApplication.getQuoteStore().getLikes().contains(quote.getDocumentId()));

        // A downvote after an upvote undoes it: likes return to the starting number, and the id
        // moves from likes to dislikes, so the two votes exclude each other.
        shadowOf(activity).clickMenuItem(R.id.action_downvote);
        MainActivityTest.idle();
        assertEquals(likes, quote.getLikes());
        assertTrue(QuoteApplication.getQuoteStore().getDislikes().contains(quote.getDocumentId()));
        assertFalse(QuoteApplication.getQuoteStore().getLikes().contains(quote.getDocumentId()));

        int bookmarks = quote.getBookmarks();
        // A bookmark raises the count and adds the id to bookmarks; finishing then puts
        // bookmarksChanged in the result so the main screen learns of the change.
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        MainActivityTest.idle();
        assertEquals(bookmarks + 1, quote.getBookmarks());
        assertTrue(QuoteApplication.getQuoteStore().getBookmarks().contains(quote.getDocumentId()));
        activity.finish();
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("bookmarksChanged", false));
        // events() looks only at events logged since this instance was created, so bookmark_add
        // must come from this test.
        assertTrue(events().contains("bookmark_add"));
    }

    @Test
    public void sharesAsTextOrImageAndCopies() {
        QuoteActivity activity = open(2);
        Quote quote = page(activity).getQuote();
        int shares = quote.getShares();

        // With wallpapers and pretty fonts off, sharing sends text; both the shared and the copied
        // text are the quote, " - ", then the attribution.
        activity.wallpapersEnabled = false;
        activity.prettyFontsEnabled = false;
        shadowOf(activity).clickMenuItem(R.id.action_share);
        MainActivityTest.idle();
        // Sharing starts a chooser for a result, and the actual send intent is the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(quote.getQuote() + " - " + quote.getAttribution(), text.getStringExtra(Intent.EXTRA_TEXT));
        // Each share raises the quote's share count by one.
        assertEquals(shares + 1, quote.getShares());

        // Pretty fonts switch sharing to an image: the stream must be a FileProvider uri under
        // screenshots, compared after the regex strips everything after the last slash, the file
        // name.
        activity.prettyFontsEnabled = true;
        shadowOf(activity).clickMenuItem(R.id.action_share);
        MainActivityTest.idle();
        Intent image = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://at.dravevel.android.quotes.fileprovider/screenshots/",
                image.getParcelableExtra(Intent.EXTRA_STREAM).toString().replaceAll("[^/]*$", ""));

        shadowOf(activity).clickMenuItem(R.id.action_copyToClipboard);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(quote.getQuote() + " - " + quote.getAttribution(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The three events cover both share modes plus the common share event.
        assertTrue(events().containsAll(List.of("share_text", "share_image", "share")));
    }

    /**
     * Unlike open, this fetches a quote by id through the repository and builds the quote intent
     * directly, so a test can target a document whose comments it knows.
     */
    static QuoteActivity openQuote(String id) {
        MainActivity main = MainActivityTest.start();
        // MainActivityTest.await yields the fetch task's result, so the quote is present before
        // createQuoteIntent uses it.
        Quote quote = (Quote) MainActivityTest.await(QuoteRepository.fetchQuote(id));
        QuoteActivity activity = Robolectric.buildActivity(QuoteActivity.class,
                MainActivity.createQuoteIntent(main, quote, false)).setup().get();
        MainActivityTest.idle();
        return activity;
    }

    @Test
    public void commentsAreListedLivePostedBySignedInUsersAndDeletedByTheirAuthor() {
        QuoteActivity activity = openQuote("q01");
        QuoteFragment fragment = page(activity);
        int comments = fragment.getQuote().getComments();
        shadowOf(activity).clickMenuItem(R.id.action_comment);
        MainActivityTest.idle();
        CommentSheet sheet = (CommentSheet) fragment.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = sheet.getView().findViewById(R.id.recycler_view);
        // Document q01 comes with two comments, the first reading "My favourite."; rows are read
        // through findViewHolderForAdapterPosition, which needs the list laid out.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("My favourite.", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.commentBody)).getText().toString());

        EditText field = sheet.getView().findViewById(R.id.commentField);
        View post = sheet.getView().findViewById(R.id.postBtn);
        // A field holding only spaces keeps the post button disabled, so the text is trimmed
        // before the non-empty check.
        field.setText("   ");
        assertFalse(post.isEnabled());
        field.setText("Great");
        post.performClick();
        // A post while the current user is not yet linked to a credential is not sent; instead an
        // activity is started for a result with request code 9001.
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Linking the current user to an email credential is what lets the second click post.
        MainActivityTest.await(FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(
                new AuthCredential("reader@example.org", "Reader", null)));
        post.performClick();
        MainActivityTest.idle();
        // A post raises the quote's comment count, adds its row at position 0 so the newest comes
        // first, and clears the field.
        assertEquals(comments + 1, fragment.getQuote().getComments());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("", field.getText().toString());
        View own = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Great", ((TextView) own.findViewById(R.id.commentBody)).getText().toString());
        // The options button shows only on the signed-in user's own comment, and other rows keep
        // it GONE.
        assertEquals(View.VISIBLE, own.findViewById(R.id.commentOptions).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.commentOptions).getVisibility());

        // The options open a PopupWindow whose content is a ListView with Delete first; clicking
        // it removes the row and lowers the count back to where it started.
        own.findViewById(R.id.commentOptions).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        assertEquals("Delete", items.getAdapter().getItem(0).toString());
        items.performItemClick(null, 0, 0);
        MainActivityTest.idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(comments, fragment.getQuote().getComments());
        assertTrue(events().contains("comment"));
    }

    @Test
    public void reportDialogValidatesAndSendsTheReportEvent() {
        QuoteActivity activity = open(0);
        shadowOf(activity).clickMenuItem(R.id.action_report);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText description = dialog.findViewById(R.id.description);
        // The description starts as the quote's text, and submitting it unchanged leaves the
        // dialog open, so the positive click validates before it dismisses.
        assertEquals(page(activity).getQuote().getQuote(), description.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("an unchanged quote is not sent", dialog.isShowing());

        ((RadioButton) dialog.findViewById(R.id.radio_other)).setChecked(true);
        // Choosing the "other" reason clears the description, and an empty report is refused too.
        assertEquals("", description.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("an empty report is not sent", dialog.isShowing());

        // Only a changed, non-empty description closes the dialog and logs report.
        description.setText("The author is someone else");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(events().contains("report"));
    }

    @Test
    public void wallpaperIsSetAndTheImageSavedToPictures() throws InterruptedException {
        QuoteActivity activity = open(0);
        shadowOf(activity).clickMenuItem(R.id.action_setAsWallpaper);
        // The success toast arrives after work off the main thread, hence waitForToast rather than
        // one idle.
        waitForToast(activity.getString(R.string.wallpaper_set_success));
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        shadowOf(activity).clickMenuItem(R.id.action_saveToExternalStorage);
        // The first save only asks for WRITE_EXTERNAL_STORAGE; after it is granted and storage is
        // mounted, a second click must leave at least one file in the public Pictures directory.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(activity).clickMenuItem(R.id.action_saveToExternalStorage);
        waitForToast(activity.getString(R.string.external_store_success));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertTrue(saved != null && saved.length > 0);
    }

    /**
     * Polls up to 100 times, sleeping 30 ms and idling the main looper between tries, so
     * background work gets about 3000 ms to post its toast; the final assert then shows the last
     * toast text if it never matched.
     */
    static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingShowsTheRatePromptWhenDueElseAnInterstitial() {
        QuoteActivity activity = open(0);
        // The interstitial count is global across tests, so it is read first and compared as a
        // difference.
        int shown = InterstitialAd.getShownCount();
        // the toolbar's up arrow
        for (int i = 0; i < activity.getToolbar().getChildCount(); i++) {
            // The up arrow has no id here, so every ImageButton child of the toolbar is clicked.
            if (activity.getToolbar().getChildAt(i) instanceof ImageButton) activity.getToolbar().getChildAt(i).performClick();
        }
        // With no rating prompt due, leaving shows one interstitial and finishes the screen.
        assertEquals(shown + 1, InterstitialAd.getShownCount());
        assertTrue(activity.isFinishing());

        QuoteActivity again = open(0);
        // The rate prompt's preference file is set to an install 11 days back, a remind value 8
        // days back and 10 launches; with those, back must show the prompt and keep the screen
        // open.
        again.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", ShadowSystem.currentTimeMillis() - 11L * 24 * 3600 * 1000)
                .putLong("android_rate_remind_interval", ShadowSystem.currentTimeMillis() - 8L * 24 * 3600 * 1000)
                .putInt("android_rate_launch_times", 10).commit();
        again.onBackPressed();
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertFalse(again.isFinishing());
        // The neutral button closes the prompt and lets the screen finish.
        prompt.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        MainActivityTest.idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aLoadedBackgroundSetsTheColoursAndPullToRefreshMovesOn() throws Exception {
        QuoteActivity activity = open(0);
        QuoteFragment fragment = page(activity);
        // bitmapTarget is private, so reflection reaches the Picasso Target the fragment loads
        // backgrounds into, and onBitmapLoaded is called on it directly.
        Field target = QuoteFragment.class.getDeclaredField("bitmapTarget");
        target.setAccessible(true);
        Bitmap yellow = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        yellow.eraseColor(Color.YELLOW);
        // the image host can't be reached here: the picture arrives as Picasso would hand it over
        ((Target) target.get(fragment)).onBitmapLoaded(yellow, Picasso.LoadedFrom.NETWORK);
        TextView text = fragment.getView().findViewById(R.id.quoteTxt);
        // Bright yellow gives black text, and the same bitmap instance is shown, with no blurred
        // copy.
        assertEquals(Color.BLACK, text.getCurrentTextColor());
        ImageView background = fragment.getView().findViewById(R.id.backgroundImage);
        assertTrue("a dark or bright picture is shown as it is",
                ((BitmapDrawable) background.getDrawable()).getBitmap() == yellow);
        Bitmap grey = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A grey of 120,120,120 is mid-bright: the drawable must hold a different, blurred bitmap,
        // the text turns white and the gradient gets a background.
        grey.eraseColor(Color.rgb(120, 120, 120));
        ((Target) target.get(fragment)).onBitmapLoaded(grey, Picasso.LoadedFrom.DISK);
        assertTrue("a mid-bright picture is blurred",
                ((BitmapDrawable) background.getDrawable()).getBitmap() != grey);
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertNotNull(fragment.getView().findViewById(R.id.gradient).getBackground());
        List<Trace> traces = FirebasePerformance.getTraces();
        // Each load records its own trace: the second to last, from the NETWORK load, counts one
        // image_cache_miss, and the last, from DISK, one image_from_disk_hit.
        assertEquals(1, traces.get(traces.size() - 2).getLongMetric("image_cache_miss"));
        assertEquals(1, traces.get(traces.size() - 1).getLongMetric("image_from_disk_hit"));

        // a pull on the quote asks for the next picture and stops the indicator at once
        Object asked = target.get(fragment);
        // asked holds the Target from before the pull so it can be compared with the one after.
        SwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.swipeRefreshLayout);
        // The drag runs from 10 px below the top to 10 px above the bottom of the refresh layout,
        // a full-height pull.
        MainActivityTest.drag(refresh, 10, refresh.getHeight() - 10);
        // the refresh starts when the indicator's animation has ended; Robolectric runs the animation
        // but does not tell the indicator's view that it ended, as a drawn frame would
        Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        // View.onAnimationEnd is protected, so it is called by reflection on the layout's child at
        // index 1.
        ended.invoke(refresh.getChildAt(1));
        // Ending the animation must give the fragment a new Target and leave refreshing already
        // false.
        assertNotSame("a new background picture is asked for", asked, target.get(fragment));
        assertFalse(refresh.isRefreshing());
    }
}
