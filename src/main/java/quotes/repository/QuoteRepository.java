/*
 * Static Firestore access for quotes, users, comments, bookmarks, likes, dislikes and shares; the
 * class holds no instance state, and most methods build document references from the shared
 * FirebaseFirestore instance. Writes that touch several documents go through a WriteBatch or a
 * transaction, so a content document and the counters kept on user, quote and stats documents
 * change together or not at all. The toggle methods read the user document first and use its id
 * arrays to decide which way to flip. They then update those arrays, the per-locale meta maps, the
 * counters and a per-user, per-quote record. Reads return Tasks, some mapped to model objects that
 * carry their document ids.
 */
package quotes.repository;

import androidx.core.util.Pair;

import at.dravevel.android.quotes.model.BaseDocument;
import at.dravevel.android.quotes.model.Comment;
import at.dravevel.android.quotes.model.Quote;
import at.dravevel.android.quotes.model.QuoteStats;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.functions.FirebaseFunctions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class QuoteRepository {

    private final static String placeholderKey = "a";

    /**
     * Adds or replaces the entry for this quote's document id in the map stored under key, and
     * writes the whole map back; the entry is a one-key map holding the locale, e.g. with key
     * "likes_meta" it stores {quoteId: {locale: "en"}}. It uses the snapshot read earlier in the
     * same transaction, because Firestore transactions allow no reads after writes. The field must
     * already hold a map in that snapshot, since the entry is added to what get returns.
     */
    private static void putLocaleMeta(final DocumentReference documentReference, DocumentSnapshot documentSnapshot, final Quote quote, Transaction transaction, String key) {
        Map<String, Map<String, String>> meta = (Map<String, Map<String, String>>) documentSnapshot.get(key);
        Map<String, String> quoteMeta = new HashMap<>();
        quoteMeta.put("locale", quote.getLocale());
        meta.put(quote.getDocumentId(), quoteMeta);
        transaction.update(documentReference, key, meta);
    }

    /**
     * Counterpart of putLocaleMeta: drops this quote's entry from the map under key and writes the
     * map back; an id that is not present leaves the map unchanged, but it is still rewritten.
     */
    private static void removeLocaleMeta(final DocumentReference documentReference, DocumentSnapshot documentSnapshot, final Quote quote, Transaction transaction, String key) {
        Map<String, Map<String, String>> meta = (Map<String, Map<String, String>>) documentSnapshot.get(key);
        meta.remove(quote.getDocumentId());
        transaction.update(documentReference, key, meta);
    }

    /**
     * Replaces the quote's random map with 20 entries keyed "0" to "19", each a value from 0 to
     * 9999. fetchRandomQuote orders by random.0, so each call moves the quote to a new position in
     * that random order.
     */
    private static void setRandomIndices(final DocumentReference quotesDocRef, Transaction transaction) {
        Random random = new Random();
        Map<String, Object> indices = new HashMap<>();
        for (int i=0 ; i < 20; i++) {
            indices.put(String.valueOf(i), random.nextInt(10000));
        }
        transaction.update(quotesDocRef, "random", indices);
    }

    public static Task<Void> addQuote(final Quote quote) {
        final DocumentReference docRef = FirebaseFirestore.getInstance().collection("quotes").document();

        final DocumentReference userRef = FirebaseFirestore.getInstance().collection("users").document(quote.getUser());

        final DocumentReference statsRef = FirebaseFirestore.getInstance().collection("stats").document("quotes");

        return FirebaseFirestore.getInstance().runBatch(new WriteBatch.Function() {
            @Override
            public void apply(WriteBatch batch) {
                batch.set(docRef, quote);
                batch.update(userRef, "quotes_count", FieldValue.increment(1l));
                batch.update(statsRef, "total", FieldValue.increment(1l));
                batch.update(statsRef, "count_" + quote.getCollection() + "_" + quote.getLocale(), FieldValue.increment(1l));
            }
        });
    }

    /**
     * Clears the revision date on the caller's object before writing; set then replaces the whole
     * stored document with the quote's fields rather than merging them.
     */
    public static Task<Void> updateQuote(Quote quote) {
        quote.setRevisionDate(null);
        return FirebaseFirestore.getInstance().collection("quotes").document(quote.getDocumentId()).set(quote);
    }

    /**
     * Delegates to the HTTPS callable named deleteQuote, passing only the document id; no
     * Firestore writes happen on the client.
     */
    public static Task deleteQuote(Quote quote) {
        return FirebaseFunctions.getInstance()
                .getHttpsCallable("deleteQuote")
                .call(quote.getDocumentId());
    }

    /**
     * Creates the user document under the stats object's id and increments stats/users total in
     * the same batch; as in addQuote, a missing stats document makes the whole batch fail.
     */
    public static Task<Void> addUser(QuoteStats quoteStats) {
        final DocumentReference userRef = FirebaseFirestore.getInstance().collection("users").document(quoteStats.getDocumentId());

        final DocumentReference statsRef = FirebaseFirestore.getInstance().collection("stats").document("users");

        return FirebaseFirestore.getInstance().runBatch(new WriteBatch.Function() {
            @Override
            public void apply(WriteBatch batch) {
                batch.set(userRef, quoteStats);
                batch.update(statsRef, "total", FieldValue.increment(1l));
            }
        });
    }

    /**
     * Reads from the quotes collection, maps the snapshot to type and attaches the document id
     * with withId. If the read failed, getResult throws and the returned task fails with that
     * error.
     */
    private static Task fetchQuoteById(String collection, String quoteId, final Class type) {
        return FirebaseFirestore.getInstance().collection("quotes").document(quoteId).get()
                .continueWith(new Continuation<DocumentSnapshot, BaseDocument>() {
                    @Override
                    public BaseDocument then(Task<DocumentSnapshot> task) {
                        DocumentSnapshot userDoc = task.getResult();
                        return ((BaseDocument) userDoc.toObject(type)).withId(userDoc.getId());
                    }
                });
    }

    /**
     * Resolves to a Quote carrying its document id.
     */
    public static Task fetchQuote(String quoteId) {
        return fetchQuoteById("quotes", quoteId, Quote.class);
    }

    /**
     * Draws a threshold from 0 to 9999 and takes the quote with the largest random.0 not above it;
     * if none is that low, it wraps around to the quote with the smallest random.0. Example: with
     * random.0 values 150, 5000 and 9000, threshold 4200 yields 150; threshold 100 leaves the
     * first query empty, and the second yields 150.
     */
    private static Task fetchRandomQuote(Query quotesBaseQuery) {
        final Query query1 = quotesBaseQuery
                .whereLessThanOrEqualTo("random.0", new Random().nextInt(10000))
                .orderBy("random.0", Query.Direction.DESCENDING)
                .limit(1l);

        final Query query2 = quotesBaseQuery
                .whereGreaterThanOrEqualTo("random.0", 0)
                .orderBy("random.0", Query.Direction.ASCENDING)
                .limit(1l);

        return query1.get()
                .continueWithTask(new Continuation<QuerySnapshot, Task<QuerySnapshot>>() {
                    @Override
                    public Task<QuerySnapshot> then(Task<QuerySnapshot> task) {
                        // Only a successful but empty first result triggers the second query; a
                        // failed first task is passed on unchanged and handled below.
                        if (task.isSuccessful()) {
                            int count = task.getResult().size();
                            if (count > 0) {
                                // first query ok
                            } else {
                                // first query found nothing, fall back to the second one
                                task = query2.get();
                            }
                        }
                        return task;
                    }
                })
                .continueWith(new Continuation<QuerySnapshot, Quote>() {
                    @Override
                    public Quote then(Task<QuerySnapshot> task) {
                        Quote quote = null;
                        // A failure or an empty result resolves to null instead of failing the
                        // task, so callers must check for null.
                        if (task.isSuccessful() && task.getResult().size() == 1) {
                            DocumentSnapshot documentSnapshot = task.getResult().getDocuments().get(0);
                            quote = documentSnapshot.toObject(Quote.class).withId(documentSnapshot.getId());
                        }
                        return quote;
                    }
                });
    }

    /**
     * Limits the random pick to published, unhidden quotes of the given locale in the dflt
     * collection; Firestore needs a composite index for these equality filters combined with the
     * range and ordering on random.0.
     */
    public static Task getRandomQuote(String locale) {
        Query quotesBaseQuery = FirebaseFirestore.getInstance().collection("quotes")
                .whereEqualTo("locale", locale)
                .whereEqualTo("published", true)
                .whereEqualTo("hidden", false)
                .whereEqualTo("collection", "dflt");
        return fetchRandomQuote(quotesBaseQuery);
    }

    /**
     * Toggles publication based on the caller's copy of the quote, not a fresh read. A published
     * quote is only unpublished. An unpublished one is marked published and, when a user is given,
     * stamped with its display name and photo URL (as a string, or null).
     */
    public static Task<Void> publishQuote(final Quote quote, final FirebaseUser firebaseUser) {

        final DocumentReference quotesRef = FirebaseFirestore.getInstance().collection("quotes").document(quote.getDocumentId());

        return FirebaseFirestore.getInstance().runBatch(new WriteBatch.Function() {
            @Override
            public void apply(WriteBatch batch) {
                if (quote.isPublished()) {
                    batch.update(quotesRef, "published", false);
                } else {
                    if (firebaseUser != null) {
                        batch.update(quotesRef, "user_display_name", firebaseUser.getDisplayName());
                        batch.update(quotesRef, "user_photo_url", firebaseUser.getPhotoUrl() != null ? firebaseUser.getPhotoUrl().toString() : null);
                    }
                    batch.update(quotesRef, "published", true);
                    // date_pb is set to the server time only while the creation and published
                    // dates are equal; once they differ, republishing keeps the stored date.
                    if (quote.getCreationDate().equals(quote.getPublishedDate())) {
                        batch.update(quotesRef, "date_pb", FieldValue.serverTimestamp());
                    }
                }
            }
        });
    }

    /**
     * Flips the user's bookmark on the quote and resolves to the change: -1 when it is removed, +1
     * when added, and 0 when the user document does not exist, in which case nothing is written.
     */
    public static Task<Integer> toggleBookmark(QuoteStats quoteStats, final Quote quote) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        final DocumentReference userRef = db.collection("users").document(quoteStats.getDocumentId());

        final DocumentReference quoteRef = db.collection("quotes").document(quote.getDocumentId());

        // One bookmark record per user and quote, keyed userId_quoteId, so adding overwrites it
        // and removing deletes that same document.
        final DocumentReference bookmarkRef = db.collection("bookmarks").document(quoteStats.getDocumentId() + "_" + quote.getDocumentId());

        return db.runTransaction(new Transaction.Function<Integer>() {
            @Override
            public Integer apply(Transaction transaction) throws FirebaseFirestoreException {
                // The read comes first because a Firestore transaction must do all its reads
                // before any writes; the transaction reruns this function if the user document
                // changes before commit.
                DocumentSnapshot snapshot = transaction.get(userRef);

                int countChange = 0;

                if (snapshot.exists()) {
                    List<String> bookmarks = (List<String>) snapshot.get("bookmarks");
                    // Membership in the user's bookmarks id array decides the direction; a missing
                    // array counts as not bookmarked.
                    if (bookmarks != null && bookmarks.contains(quote.getDocumentId())) {
                        // currently bookmarked
                        countChange--;//-1

                        transaction.update(userRef, "bookmarks", FieldValue.arrayRemove(quote.getDocumentId()));

                        transaction.update(quoteRef, "bookmarks", FieldValue.increment(-1l));

                        removeLocaleMeta(userRef, snapshot, quote, transaction, "bookmarks_meta");

                    } else {
                        // currently not bookmarked
                        countChange++;//+1

                        transaction.update(userRef, "bookmarks", FieldValue.arrayUnion(quote.getDocumentId()));

                        transaction.update(quoteRef, "bookmarks", FieldValue.increment(1l));

                        putLocaleMeta(userRef, snapshot, quote, transaction, "bookmarks_meta");
                    }

                    // countChange is exactly +1 or -1 here, so this pairs the record and the
                    // user's bookmarks_count with the array change made above.
                    if (countChange == 1) {
                        Map<String, Object> bookmarkData = new HashMap<>();
                        bookmarkData.put("user", quoteStats.getDocumentId());
                        bookmarkData.put("quote", quote.getDocumentId());
                        bookmarkData.put("locale", quote.getLocale());
                        bookmarkData.put("timestamp", FieldValue.serverTimestamp());
                        transaction.set(bookmarkRef, bookmarkData);
                        transaction.update(userRef, "bookmarks_count", FieldValue.increment(1l));
                    } else {
                        transaction.delete(bookmarkRef);
                        transaction.update(userRef, "bookmarks_count", FieldValue.increment(-1l));
                    }
                }

                return countChange;
            }
        });
    }

    /**
     * Toggles a like and resolves to (likes change, dislikes change): (-1, 0) when a like is
     * removed, (+1, -1) when a dislike is replaced by a like, and (+1, 0) when a new like is
     * added.
     */
    public static Task<Pair<Integer, Integer>> toggleLike(QuoteStats quoteStats, final Quote quote) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        final DocumentReference userRef = db.collection("users").document(quoteStats.getDocumentId());

        final DocumentReference quoteRef = db.collection("quotes").document(quote.getDocumentId());

        // Likes and dislikes share one feelings record per user and quote, with status 1 or -1, so
        // switching from dislike to like overwrites the same document.
        final DocumentReference feelingRef = db.collection("feelings").document(quoteStats.getDocumentId() + "_" + quote.getDocumentId());

        return db.runTransaction(new Transaction.Function<Pair<Integer, Integer>>() {
            @Override
            public Pair<Integer, Integer> apply(Transaction transaction) throws FirebaseFirestoreException {
                DocumentSnapshot snapshot = transaction.get(userRef);

                int countChangeLikes = 0;
                int countChangeDislikes = 0;

                if (snapshot.exists()) {
                    List<String> likes = (List<String>) snapshot.get("likes");
                    List<String> dislikes = (List<String>) snapshot.get("dislikes");
                    if (likes != null && likes.contains(quote.getDocumentId())) {
                        // currently liked
                        countChangeLikes--;

                        transaction.update(userRef, "likes", FieldValue.arrayRemove(quote.getDocumentId()));

                        transaction.update(quoteRef, "likes", FieldValue.increment(-1l));

                        removeLocaleMeta(userRef, snapshot, quote, transaction, "likes_meta");

                    } else {
                        // Likes and dislikes exclude each other: a dislike is fully undone first,
                        // including dislikes_count, because the block after the branches only
                        // adjusts likes_count.
                        if (dislikes != null && dislikes.contains(quote.getDocumentId())) {
                            // currently disliked (the dislike is removed)
                            countChangeDislikes--;

                            transaction.update(userRef, "dislikes", FieldValue.arrayRemove(quote.getDocumentId()));

                            transaction.update(quoteRef, "dislikes", FieldValue.increment(-1l));

                            transaction.update(userRef, "dislikes_count", FieldValue.increment(-1l));

                            removeLocaleMeta(userRef, snapshot, quote, transaction, "dislikes_meta");
                        }
                        // currently not liked
                        countChangeLikes++;

                        transaction.update(userRef, "likes", FieldValue.arrayUnion(quote.getDocumentId()));

                        transaction.update(quoteRef, "likes", FieldValue.increment(1l));

                        putLocaleMeta(userRef, snapshot, quote, transaction, "likes_meta");
                    }
                }

                // A +1 writes the feeling record and increments likes_count; any other value
                // deletes the record and decrements likes_count.
                if (countChangeLikes == 1) {
                    Map<String, Object> feelingData = new HashMap<>();
                    feelingData.put("user", quoteStats.getDocumentId());
                    feelingData.put("quote", quote.getDocumentId());
                    feelingData.put("locale", quote.getLocale());
                    feelingData.put("status", 1);
                    feelingData.put("timestamp", FieldValue.serverTimestamp());
                    transaction.set(feelingRef, feelingData);
                    transaction.update(userRef, "likes_count", FieldValue.increment(1l));
                } else {
                    transaction.delete(feelingRef);
                    transaction.update(userRef, "likes_count", FieldValue.increment(-1l));
                }

                // Each like or unlike reshuffles the quote's random indices, which changes where
                // it falls in the random pick.
                setRandomIndices(quoteRef, transaction);

                return new Pair<>(countChangeLikes, countChangeDislikes);
            }
        });
    }

    /**
     * Mirror of toggleLike with the roles swapped: resolves to (0, -1) when a dislike is removed,
     * (-1, +1) when a like is replaced by a dislike, and (0, +1) when a new dislike is added.
     */
    public static Task<Pair<Integer, Integer>> toggleDislike(QuoteStats quoteStats, final Quote quote) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        final DocumentReference userRef = db.collection("users").document(quoteStats.getDocumentId());

        final DocumentReference quoteRef = db.collection("quotes").document(quote.getDocumentId());

        final DocumentReference feelingRef = db.collection("feelings").document(quoteStats.getDocumentId() + "_" + quote.getDocumentId());

        return db.runTransaction(new Transaction.Function<Pair<Integer, Integer>>() {
            @Override
            public Pair<Integer, Integer> apply(Transaction transaction) throws FirebaseFirestoreException {
                DocumentSnapshot snapshot = transaction.get(userRef);

                int countChangeLikes = 0;
                int countChangeDislikes = 0;

                if (snapshot.exists()) {
                    List<String> likes = (List<String>) snapshot.get("likes");
                    List<String> dislikes = (List<String>) snapshot.get("dislikes");
                    if (dislikes != null && dislikes.contains(quote.getDocumentId())) {
                        // currently disliked
                        countChangeDislikes--;

                        transaction.update(userRef, "dislikes", FieldValue.arrayRemove(quote.getDocumentId()));

                        transaction.update(quoteRef, "dislikes", FieldValue.increment(-1l));

                        removeLocaleMeta(userRef, snapshot, quote, transaction, "dislikes_meta");
                    } else {
                        // A like is fully undone first, including likes_count, because the block
                        // after the branches only adjusts dislikes_count.
                        if (likes != null && likes.contains(quote.getDocumentId())) {
                            // currently liked (the like is removed)
                            countChangeLikes--;

                            transaction.update(userRef, "likes", FieldValue.arrayRemove(quote.getDocumentId()));

                            transaction.update(quoteRef, "likes", FieldValue.increment(-1l));

                            transaction.update(userRef, "likes_count", FieldValue.increment(-1l));

                            removeLocaleMeta(userRef, snapshot, quote, transaction, "likes_meta");
                        }
                        // currently not disliked
                        countChangeDislikes++;

                        transaction.update(userRef, "dislikes", FieldValue.arrayUnion(quote.getDocumentId()));

                        transaction.update(quoteRef, "dislikes", FieldValue.increment(1l));

                        putLocaleMeta(userRef, snapshot, quote, transaction, "dislikes_meta");
                    }
                }

                // Status -1 marks the shared feelings record as a dislike; a like stored there
                // earlier is overwritten.
                if (countChangeDislikes == 1) {
                    Map<String, Object> feelingData = new HashMap<>();
                    feelingData.put("user", quoteStats.getDocumentId());
                    feelingData.put("quote", quote.getDocumentId());
                    feelingData.put("locale", quote.getLocale());
                    feelingData.put("status", -1);
                    feelingData.put("timestamp", FieldValue.serverTimestamp());
                    transaction.set(feelingRef, feelingData);
                    transaction.update(userRef, "dislikes_count", FieldValue.increment(1l));
                } else {
                    transaction.delete(feelingRef);
                    transaction.update(userRef, "dislikes_count", FieldValue.increment(-1l));
                }

                setRandomIndices(quoteRef, transaction);

                return new Pair<>(countChangeLikes, countChangeDislikes);
            }
        });
    }

    /**
     * Records each share as a new auto-id document, so repeated shares each count, and increments
     * the quote's shares and the user's shares_count in the same batch.
     */
    public static Task shareQuote(QuoteStats quoteStats, final Quote quote) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        DocumentReference quoteRef = db.collection("quotes").document(quote.getDocumentId());

        DocumentReference userRef = FirebaseFirestore.getInstance().collection("users").document(quoteStats.getDocumentId());

        final DocumentReference shareRef = db.collection("shares").document();

        return FirebaseFirestore.getInstance().runBatch(new WriteBatch.Function() {
            @Override
            public void apply(WriteBatch batch) {
                batch.update(quoteRef, "shares", FieldValue.increment(1l));
                Map<String, Object> shareData = new HashMap<>();
                shareData.put("user", quoteStats.getDocumentId());
                shareData.put("quote", quote.getDocumentId());
                shareData.put("locale", quote.getLocale());
                shareData.put("timestamp", FieldValue.serverTimestamp());
                batch.set(shareRef, shareData);
                batch.update(userRef, "shares_count", FieldValue.increment(1l));
            }
        });
    }

    public static Task<Void> addComment(final Comment comment) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        final DocumentReference commentRef = db.collection("comments").document();

        final DocumentReference quoteRef = db.collection("quotes").document(comment.getQuote());

        final DocumentReference userRef = db.collection("users").document(comment.getUser());

        final DocumentReference statsRef = db.collection("stats").document("comments");

        return FirebaseFirestore.getInstance().runBatch(new WriteBatch.Function() {
            @Override
            public void apply(WriteBatch batch) {
                batch.set(commentRef, comment);
                batch.update(quoteRef, "comments", FieldValue.increment(1l));
                batch.update(userRef, "comments_count", FieldValue.increment(1l));
                batch.update(statsRef, "total", FieldValue.increment(1l));
            }
        });
    }

    /**
     * Reverses addComment: deletes the comment by its document id and decrements the same three
     * counters. The transaction makes no reads, so it only groups the writes into one atomic
     * commit.
     */
    public static Task<Void> removeComment(final Comment comment) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        final DocumentReference commentRef = db.collection("comments").document(comment.getDocumentId());

        final DocumentReference quoteRef = db.collection("quotes").document(comment.getQuote());

        final DocumentReference userRef = db.collection("users").document(comment.getUser());

        final DocumentReference statsRef = db.collection("stats").document("comments");

        return FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<Void>() {
            @Override
            public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                // delete comment
                transaction.delete(commentRef);

                // decrement comment count of quote
                transaction.update(quoteRef, "comments", FieldValue.increment(-1l));

                // update stats
                transaction.update(statsRef, "total", FieldValue.increment(-1l));

                // decrement comment count of user
                transaction.update(userRef, "comments_count", FieldValue.increment(-1l));

                return null;
            }
        });
    }

    /**
     * Returns the raw snapshot task; unlike fetchQuote, the result is not mapped to a model
     * object.
     */
    public static Task getUser(String userId) {
        return FirebaseFirestore.getInstance().collection("users").document(userId).get();
    }
}
