// Part of a small working in-memory replacement of Cloud Firestore (not served here); see FirebaseFirestore.
package com.google.firebase.firestore;

/** Reads and writes that take effect together, or not at all when the function throws. */
public class Transaction {

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final WriteBatch batch;

    Transaction(FirebaseFirestore firestore) {
        this.batch = new WriteBatch(firestore);
    }

    /** Reads the document as stored before this transaction's writes. */
    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        // Reads after writes pass here; the real transaction rejects any read that follows a
        // write.
        return batch.firestore.read(documentRef);
    }

    public Transaction set(DocumentReference documentRef, Object data) {
        batch.set(documentRef, data);
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        batch.update(documentRef, field, value, moreFieldsAndValues);
        return this;
    }

    public Transaction delete(DocumentReference documentRef) {
        batch.writes.add(new WriteBatch.Write(documentRef, null, null));
        return this;
    }

    WriteBatch batch() {
        return batch;
    }
}
