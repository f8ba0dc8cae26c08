// Part of a small working in-memory replacement of Cloud Firestore (not served here); see FirebaseFirestore.
package com.google.firebase.firestore;

/** A field path; documentId() names the document id in queries. */
public final class FieldPath {

    static final String DOCUMENT_ID = "__name__";

    private final String path;

    private FieldPath(String path) {
        this.path = path;
    }

    public static FieldPath documentId() {
        return new FieldPath(DOCUMENT_ID);
    }

    @Override
    public String toString() {
        return path;
    }
}
