// Part of a small working in-memory replacement of Cloud Firestore (not served here); see FirebaseFirestore.
package com.google.firebase.firestore;

/** Receives a snapshot, or the error that stopped the listener. */
public interface EventListener<T> {

    void onEvent(T value, FirebaseFirestoreException error);
}
