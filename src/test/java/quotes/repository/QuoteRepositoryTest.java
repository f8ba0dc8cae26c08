/*
 * Runs QuoteRepository's writes and reads against the default FirebaseFirestore instance and
 * checks the documents and counters they leave behind. Before every test, addUser stores a user
 * with a random id, so per-user counters start absent and read as zero. await idles the main
 * looper once and then requires the task to be finished, so every repository task has to complete
 * within that one pass. count turns a missing field into 0, so the counter assertions compare
 * against the values read before each change.
 */
package quotes.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.core.util.Pair;

import at.dravevel.android.quotes.model.Comment;
import at.dravevel.android.quotes.model.Quote;
import at.dravevel.android.quotes.model.QuoteStats;
import at.dravevel.android.quotes.service.QuoteApplication;
import at.dravevel.android.quotes.view.support.UserDataLoader;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The repository's reads and writes on the seeded in-memory database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuoteRepositoryTest {

    /**
     * The user that each test acts as, created anew by addUser.
     */
    private QuoteStats user;

    /**
     * A task that is still pending after one idle fails the "task completed" assertion instead of
     * blocking, and a failed task rethrows its exception as the cause of an AssertionError.
     */
    static <T> T await(Task<T> task) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("task completed", task.isComplete());
        if (!task.isSuccessful()) throw new AssertionError(task.getException());
        return task.getResult();
    }

    static DocumentSnapshot doc(String collection, String id) {
        return await(FirebaseFirestore.getInstance().collection(collection).document(id).get());
    }

    /**
     * A counter that was never written reads as 0, and the Number cast accepts both Long and
     * Integer values.
     */
    static long count(String collection, String id, String field) {
        Object value = doc(collection, id).get(field);
        return value == null ? 0 : ((Number) value).longValue();
    }

    /** A new user document, as the first login writes it. */
    @Before
    public void addUser() {
        // A random id keeps tests apart, because no two tests ever touch the same user document.
        user = new QuoteStats().withId(UUID.randomUUID().toString());
        await(QuoteRepository.addUser(user));
    }

    @Test
    public void firstLoginCreatesTheUserDocument() {
        // Signs out so the loader has to sign in and create the user, as on a first login.
        FirebaseAuth.getInstance().signOut();
        List<QuoteStats> results = new ArrayList<>();
        UserDataLoader loader = new UserDataLoader();
        loader.setCallback(result -> results.add(result.getResult()));
        loader.loadUser();
        // Only idles the main looper, so that the loader's chained tasks and its callback run
        // before the assertions.
        await(Tasks.forResult(null));

        String uid = FirebaseAuth.getInstance().getUid();
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertEquals(1, results.size());
        assertEquals(uid, results.get(0).getDocumentId());
        // The loaded stats are also kept as the application's quote store.
        assertEquals(results.get(0), QuoteApplication.getQuoteStore());
        QuoteStats stored = doc("users", uid).toObject(QuoteStats.class);
        assertTrue(stored.getBookmarks().isEmpty());
        assertTrue(stored.getLikesMeta().isEmpty());
    }

    /**
     * Adds a quote for the test's user and reads it back by its text. The UUID in the text makes
     * exactly one document match, and withId attaches that document's id, which the update, delete
     * and publish calls need.
     */
    private Quote addQuote(String collection, String locale) {
        Quote quote = new Quote();
        quote.setQuote("Test " + UUID.randomUUID());
        quote.setAttribution("Tester");
        quote.setLocale(locale);
        quote.setCollection(collection);
        quote.setUser(user.getDocumentId());
        await(QuoteRepository.addQuote(quote));
        List<DocumentSnapshot> found = await(FirebaseFirestore.getInstance().collection("quotes")
                .whereEqualTo("quote", quote.getQuote()).get()).getDocuments();
        assertEquals(1, found.size());
        return found.get(0).toObject(Quote.class).withId(found.get(0).getId());
    }

    /**
     * fetchQuote's result is cast to Quote, because its task is not typed as one.
     */
    private Quote seeded(String id) {
        return (Quote) await(QuoteRepository.fetchQuote(id));
    }

    @Test
    public void addsUpdatesAndDeletesAQuoteWithItsCounters() {
        // Counters are read first, so the later assertions are relative to the seeded values. The
        // per-language counter here belongs to collection "user" and locale "en".
        long total = count("stats", "quotes", "total");
        long userEn = count("stats", "quotes", "count_user_en");

        Quote quote = addQuote("user", "en");
        // The user is new, so one added quote makes quotes_count exactly 1.
        assertEquals(1, count("users", user.getDocumentId(), "quotes_count"));
        assertEquals(total + 1, count("stats", "quotes", "total"));
        assertEquals(userEn + 1, count("stats", "quotes", "count_user_en"));
        assertNotNull("date_cr is set by the server", quote.getCreationDate());
        // A new quote's published date starts equal to its creation date.
        assertEquals(quote.getCreationDate(), quote.getPublishedDate());

        quote.setQuote("Changed");
        await(QuoteRepository.updateQuote(quote));
        Quote updated = seeded(quote.getDocumentId());
        assertEquals("Changed", updated.getQuote());
        // An update sets the revision date.
        assertNotNull(updated.getRevisionDate());

        await(QuoteRepository.deleteQuote(quote));
        assertFalse(doc("quotes", quote.getDocumentId()).exists());
    }

    @Test
    public void randomQuoteIsOfTheLanguageFallsBackAndIsNullWhenNothingMatches() {
        // The pick is random, so five draws are taken, and each must be a published "de" quote
        // from the dflt collection.
        for (int i = 0; i < 5; i++) {
            Quote quote = (Quote) await(QuoteRepository.getRandomQuote("de"));
            assertEquals("de", quote.getLocale());
            assertEquals("dflt", quote.getCollection());
            assertTrue(quote.isPublished());
        }

        // the only quote of "xx" lies above every bound of the first query, so the fallback finds it
        Map<String, Object> data = new HashMap<>();
        data.put("locale", "xx");
        data.put("published", true);
        data.put("hidden", false);
        data.put("collection", "dflt");
        Map<String, Object> random = new HashMap<>();
        random.put("0", 10000);
        data.put("random", random);
        // The fixed id "only-xx" lets the fallback's pick be compared by id.
        await(FirebaseFirestore.getInstance().collection("quotes").document("only-xx").set(data));
        assertEquals("only-xx", ((Quote) await(QuoteRepository.getRandomQuote("xx"))).getDocumentId());

        // With no quote in locale "zz", the task succeeds with null instead of failing.
        assertNull(await(QuoteRepository.getRandomQuote("zz")));
    }

    @Test
    public void publishesThenUnpublishes() {
        // Signs in with a credential whose display name is Ada. publishQuote copies that name onto
        // the quote as userDisplayName.
        await(FirebaseAuth.getInstance().signInWithCredential(
                new AuthCredential("ada@example.org", "Ada", "https://example.org/ada.png")));
        Quote quote = addQuote("user", "en");
        assertFalse(quote.isPublished());

        await(QuoteRepository.publishQuote(quote, FirebaseAuth.getInstance().getCurrentUser()));
        Quote published = seeded(quote.getDocumentId());
        assertTrue(published.isPublished());
        assertEquals("Ada", published.getUserDisplayName());

        // Called with a null user, publishQuote unpublishes the quote again.
        await(QuoteRepository.publishQuote(published, null));
        assertFalse(seeded(quote.getDocumentId()).isPublished());
    }

    @Test
    public void bookmarkingTwiceAddsThenRemovesIt() {
        Quote quote = seeded("q02");
        long bookmarks = quote.getBookmarks();
        // A bookmark document's id is the user id, an underscore and the quote id, for example
        // "<uid>_q02".
        String bookmarkId = user.getDocumentId() + "_q02";

        // toggleBookmark returns +1 when it adds a bookmark and -1 when it removes one. The second
        // call undoes the user's list entry, its locale meta, the quote's counter and the bookmark
        // document.
        assertEquals(1, (int) await(QuoteRepository.toggleBookmark(user, quote)));
        QuoteStats stats = doc("users", user.getDocumentId()).toObject(QuoteStats.class);
        assertTrue(stats.getBookmarks().contains("q02"));
        assertEquals("en", stats.getBookmarksMeta().get("q02").get("locale"));
        assertEquals(bookmarks + 1, count("quotes", "q02", "bookmarks"));
        assertTrue(doc("bookmarks", bookmarkId).exists());

        assertEquals(-1, (int) await(QuoteRepository.toggleBookmark(user, quote)));
        stats = doc("users", user.getDocumentId()).toObject(QuoteStats.class);
        assertFalse(stats.getBookmarks().contains("q02"));
        assertFalse(stats.getBookmarksMeta().containsKey("q02"));
        assertEquals(bookmarks, count("quotes", "q02", "bookmarks"));
        assertFalse(doc("bookmarks", bookmarkId).exists());
        assertEquals(0, count("users", user.getDocumentId(), "bookmarks_count"));
    }

    @Test
    public void likeThenDislikeMovesTheFeeling() {
        Quote quote = seeded("q03");
        // Like bookmarks, the feeling document's id is the user id joined to the quote id with an
        // underscore.
        String feelingId = user.getDocumentId() + "_q03";

        // The pair holds the change to likes and to dislikes. A first like gives (1, 0), and the
        // feeling's status becomes 1.
        Pair<Integer, Integer> liked = await(QuoteRepository.toggleLike(user, quote));
        assertEquals(Pair.create(1, 0), liked);
        assertEquals(quote.getLikes() + 1, count("quotes", "q03", "likes"));
        assertEquals(1L, doc("feelings", feelingId).get("status"));

        Pair<Integer, Integer> disliked = await(QuoteRepository.toggleDislike(user, quote));
        // A dislike after a like moves the feeling: likes -1 and dislikes +1, with status -1.
        assertEquals(Pair.create(-1, 1), disliked);
        assertEquals(quote.getLikes(), count("quotes", "q03", "likes"));
        assertEquals(quote.getDislikes() + 1, count("quotes", "q03", "dislikes"));
        assertEquals(-1L, doc("feelings", feelingId).get("status"));
        QuoteStats stats = doc("users", user.getDocumentId()).toObject(QuoteStats.class);
        assertTrue(stats.getDislikes().contains("q03"));
        assertFalse(stats.getLikes().contains("q03"));

        // Disliking again clears the feeling: dislikes -1 and no feeling document. Both user
        // counters end at zero.
        assertEquals(Pair.create(0, -1), await(QuoteRepository.toggleDislike(user, quote)));
        assertEquals(quote.getDislikes(), count("quotes", "q03", "dislikes"));
        assertFalse(doc("feelings", feelingId).exists());
        assertEquals(0, count("users", user.getDocumentId(), "likes_count"));
        assertEquals(0, count("users", user.getDocumentId(), "dislikes_count"));
    }

    @Test
    public void sharesAndCommentsMoveTheirCounters() {
        Quote quote = seeded("q04");
        // A share raises the quote's share counter and the user's shares_count, and stores one
        // shares document for the user.
        await(QuoteRepository.shareQuote(user, quote));
        assertEquals(quote.getShares() + 1, count("quotes", "q04", "shares"));
        assertEquals(1, count("users", user.getDocumentId(), "shares_count"));
        assertEquals(1, await(FirebaseFirestore.getInstance().collection("shares")
                .whereEqualTo("user", user.getDocumentId()).get()).size());

        long total = count("stats", "comments", "total");
        Comment comment = new Comment();
        comment.setQuote("q04");
        comment.setUser(user.getDocumentId());
        comment.setComment("Nice");
        // Adding a comment raises the quote's comment counter and the global comment total, and
        // the stored comment carries date_cr.
        await(QuoteRepository.addComment(comment));
        assertEquals(quote.getComments() + 1, count("quotes", "q04", "comments"));
        assertEquals(total + 1, count("stats", "comments", "total"));
        DocumentSnapshot stored = await(FirebaseFirestore.getInstance().collection("comments")
                .whereEqualTo("user", user.getDocumentId()).get()).getDocuments().get(0);
        assertNotNull(stored.get("date_cr"));

        // removeComment needs the document id, so it is attached from the snapshot, because the
        // fields read back do not include it.
        await(QuoteRepository.removeComment(stored.toObject(Comment.class).withId(stored.getId())));
        assertFalse(doc("comments", stored.getId()).exists());
        assertEquals(quote.getComments(), count("quotes", "q04", "comments"));
        assertEquals(total, count("stats", "comments", "total"));
        // After one add and one removal, the user's comments_count reads zero.
        assertEquals(0, count("users", user.getDocumentId(), "comments_count"));
    }
}
