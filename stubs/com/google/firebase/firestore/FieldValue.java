// Part of a small working in-memory replacement of Cloud Firestore (not served here); see FirebaseFirestore.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;

/** Sentinel values that a write resolves against the stored document. */
public final class FieldValue {

    enum Kind { INCREMENT, ARRAY_UNION, ARRAY_REMOVE, SERVER_TIMESTAMP }

    final Kind kind;
    final Object operand;

    private FieldValue(Kind kind, Object operand) {
        this.kind = kind;
        this.operand = operand;
    }

    /**
     * Only a long increment exists here; the real class also has increment(double).
     */
    public static FieldValue increment(long l) {
        return new FieldValue(Kind.INCREMENT, l);
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(Kind.ARRAY_UNION, Arrays.asList(elements));
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(Kind.ARRAY_REMOVE, Arrays.asList(elements));
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(Kind.SERVER_TIMESTAMP, null);
    }

    @SuppressWarnings("unchecked")
    List<Object> elements() {
        return (List<Object>) operand;
    }
}
