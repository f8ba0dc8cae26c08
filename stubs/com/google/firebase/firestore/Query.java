// Part of a small working in-memory replacement of Cloud Firestore (not served here); see FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** An immutable query on one collection: filters, orderings, a cursor and a limit. */
public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    private interface Filter {
        boolean matches(String id, Map<String, Object> data);
    }

    final FirebaseFirestore firestore;
    final String collection;
    private final List<Filter> filters;
    private final List<String> orderFields;
    private final List<Direction> directions;
    private final DocumentSnapshot startAfter;
    private final long limit;

    Query(FirebaseFirestore firestore, String collection) {
        this(firestore, collection, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), null, -1);
    }

    private Query(FirebaseFirestore firestore, String collection, List<Filter> filters, List<String> orderFields,
                  List<Direction> directions, DocumentSnapshot startAfter, long limit) {
        this.firestore = firestore;
        this.collection = collection;
        this.filters = filters;
        this.orderFields = orderFields;
        this.directions = directions;
        this.startAfter = startAfter;
        this.limit = limit;
    }

    private static Object field(String id, Map<String, Object> data, String field) {
        return FieldPath.DOCUMENT_ID.equals(field) ? id : Values.at(data, field);
    }

    private Query where(Filter filter) {
        List<Filter> f = new ArrayList<>(filters);
        f.add(filter);
        return new Query(firestore, collection, f, orderFields, directions, startAfter, limit);
    }

    public Query whereEqualTo(String field, Object value) {
        Object v = Values.copy(value);
        return where((id, data) -> Values.equal(field(id, data, field), v));
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        Object v = Values.copy(value);
        return where((id, data) -> {
            Object x = field(id, data, field);
            return x != null && Values.sameType(x, v) && Values.compare(x, v) <= 0;
        });
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        Object v = Values.copy(value);
        return where((id, data) -> {
            Object x = field(id, data, field);
            return x != null && Values.sameType(x, v) && Values.compare(x, v) >= 0;
        });
    }

    /**
     * An empty list is accepted here and matches nothing; the real query throws
     * IllegalArgumentException for it.
     */
    public Query whereArrayContainsAny(String field, List<?> values) {
        List<?> v = Values.copy(values);
        return where((id, data) -> {
            Object x = field(id, data, field);
            if (!(x instanceof List)) return false;
            for (Object element : (List<?>) x) {
                for (Object wanted : v) {
                    if (Values.equal(element, wanted)) return true;
                }
            }
            return false;
        });
    }

    public Query orderBy(String field, Direction direction) {
        List<String> o = new ArrayList<>(orderFields);
        List<Direction> d = new ArrayList<>(directions);
        o.add(field);
        d.add(direction);
        return new Query(firestore, collection, filters, o, d, startAfter, limit);
    }

    /**
     * A negative limit means no limit and zero gives an empty result here; the real limit throws
     * IllegalArgumentException unless the limit is positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, collection, filters, orderFields, directions, startAfter, limit);
    }

    /**
     * A snapshot of a missing document is accepted here and later ignored by run; the real
     * startAfter throws IllegalArgumentException for it.
     */
    public Query startAfter(DocumentSnapshot snapshot) {
        return new Query(firestore, collection, filters, orderFields, directions, snapshot, limit);
    }

    public Task<QuerySnapshot> get() {
        return firestore.later(() -> new QuerySnapshot(run(), new ArrayList<>()));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, listener);
    }

    /**
     * Without orderBy, results fall back to document id order here, whereas the real query first
     * orders implicitly by a field that has an inequality filter.
     */
    private int compare(String idA, Map<String, Object> a, String idB, Map<String, Object> b) {
        for (int i = 0; i < orderFields.size(); i++) {
            int c = Values.compare(field(idA, a, orderFields.get(i)), field(idB, b, orderFields.get(i)));
            if (c != 0) return directions.get(i) == Direction.DESCENDING ? -c : c;
        }
        return idA.compareTo(idB);
    }

    /** The matching documents, in order, after the cursor, up to the limit. */
    List<DocumentSnapshot> run() {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : firestore.documents(collection).entrySet()) {
            String id = doc.getKey();
            Map<String, Object> data = doc.getValue();
            boolean matches = true;
            for (Filter filter : filters) matches &= filter.matches(id, data);
            // a document without an ordered field is not in the result
            for (String field : orderFields) matches &= field(id, data, field) != null;
            if (matches) result.add(new DocumentSnapshot(id, Values.copy(data)));
        }
        Collections.sort(result, (x, y) -> compare(x.getId(), x.data(), y.getId(), y.data()));
        if (startAfter != null && startAfter.exists()) {
            List<DocumentSnapshot> after = new ArrayList<>();
            for (DocumentSnapshot s : result) {
                if (compare(s.getId(), s.data(), startAfter.getId(), startAfter.data()) > 0) after.add(s);
            }
            result = after;
        }
        if (limit >= 0 && result.size() > limit) result = new ArrayList<>(result.subList(0, (int) limit));
        return result;
    }
}
