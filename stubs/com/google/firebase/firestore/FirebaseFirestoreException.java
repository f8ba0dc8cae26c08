// Part of a small working in-memory replacement of Cloud Firestore (not served here); see FirebaseFirestore.
package com.google.firebase.firestore;

/** A failed read, write, batch or transaction. */
public class FirebaseFirestoreException extends Exception {

    /**
     * Codes here are only message text; the real exception has getCode().
     */
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
