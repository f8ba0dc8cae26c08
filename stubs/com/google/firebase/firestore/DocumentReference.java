// Part of a small working in-memory replacement of Cloud Firestore (not served here); see FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

/** A document's place in a collection. */
public class DocumentReference {

    /**
     * References are equal here only when identical; the real class equates references to one
     * path.
     */
    final FirebaseFirestore firestore;
    final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Task<DocumentSnapshot> get() {
        return firestore.later(() -> firestore.read(this));
    }

    /** Replaces the document with the fields of a Map or a model object. */
    public Task<Void> set(Object data) {
        WriteBatch batch = new WriteBatch(firestore);
        batch.set(this, data);
        return batch.commit();
    }
}
