// Part of the stand-in for Cloud Functions for Firebase (not served here); see FirebaseFunctions.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Map;

/** A callable function: deleteQuote(quote id) deletes that quote's document and its bookmarks. */
public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        if (!"deleteQuote".equals(name)) {
            // Unknown names fail with IllegalArgumentException here, where Firebase fails the task
            // with a FirebaseFunctionsException of code NOT_FOUND.
            return Tasks.forException(new IllegalArgumentException("NOT_FOUND: no function " + name));
        }
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The argument must be a String id, and anything else throws ClassCastException from call
        // itself, before any task is made.
        String id = (String) data;
        DocumentReference quote = db.collection("quotes").document(id);
        // the quote's bookmarks go with it: their documents, and the id in their users' lists
        return db.collection("bookmarks").whereEqualTo("quote", id).get()
                .continueWithTask(bookmarks -> db.runTransaction(transaction -> {
                    for (DocumentSnapshot bookmark : bookmarks.getResult()) {
                        DocumentReference user = db.collection("users").document((String) bookmark.get("user"));
                        Map<String, Object> meta = (Map<String, Object>) transaction.get(user).get("bookmarks_meta");
                        meta.remove(id);
                        transaction.update(user, "bookmarks", FieldValue.arrayRemove(id),
                                "bookmarks_meta", meta, "bookmarks_count", FieldValue.increment(-1L));
                        transaction.delete(db.collection("bookmarks").document(bookmark.getId()));
                    }
                    transaction.delete(quote);
                    return null;
                }))
                .continueWith(task -> {
                    if (!task.isSuccessful()) throw task.getException();
                    return new HttpsCallableResult();
                });
    }
}
