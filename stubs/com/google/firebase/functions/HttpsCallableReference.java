// Part of the stand-in for Cloud Functions for Firebase (not served here); see FirebaseFunctions.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

/** A callable function: deleteQuote(quote id) deletes that quote's document. */
public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        if (!"deleteQuote".equals(name)) {
            return Tasks.forException(new IllegalArgumentException("NOT_FOUND: no function " + name));
        }
        DocumentReference quote = FirebaseFirestore.getInstance().collection("quotes").document((String) data);
        return FirebaseFirestore.getInstance()
                .runTransaction(transaction -> {
                    transaction.delete(quote);
                    return null;
                })
                .continueWith(task -> {
                    if (!task.isSuccessful()) throw task.getException();
                    return new HttpsCallableResult();
                });
    }
}
