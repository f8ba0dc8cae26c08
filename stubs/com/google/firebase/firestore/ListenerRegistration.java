// Part of a small working in-memory replacement of Cloud Firestore (not served here); see FirebaseFirestore.
package com.google.firebase.firestore;

/** Stops a snapshot listener. */
public interface ListenerRegistration {

    void remove();
}
