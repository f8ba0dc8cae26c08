// Part of a small working in-memory replacement of Cloud Firestore (not served here); see FirebaseFirestore.
package com.google.firebase.firestore;

/** One document added to, changed in or removed from a query's result since the last snapshot. */
public class DocumentChange {

    public enum Type { ADDED, MODIFIED, REMOVED }

    private final Type type;
    private final DocumentSnapshot document;

    DocumentChange(Type type, DocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    public Type getType() {
        return type;
    }

    public DocumentSnapshot getDocument() {
        return document;
    }
}
