// Stand-in for Cloud Functions for Firebase (com.google.firebase:firebase-functions is not served here): the
// app's one function, deleteQuote, runs here against the in-memory Firestore.
package com.google.firebase.functions;

public class FirebaseFunctions {

    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();

    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    /**
     * Any name is accepted here, and only deleteQuote runs when called.
     */
    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
