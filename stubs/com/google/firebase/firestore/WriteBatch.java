// Part of a small working in-memory replacement of Cloud Firestore (not served here); see FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Writes that are committed together: all of them, or none when one fails. */
public class WriteBatch {

    public interface Function {
        void apply(WriteBatch batch);
    }

    /** One write: set (data), update (fields) or delete (neither). */
    static final class Write {
        final DocumentReference ref;
        final Map<String, Object> data;
        final Map<String, Object> fields;

        Write(DocumentReference ref, Map<String, Object> data, Map<String, Object> fields) {
            this.ref = ref;
            this.data = data;
            this.fields = fields;
        }
    }

    final FirebaseFirestore firestore;
    final List<Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        writes.add(new Write(documentRef, Mapper.toData(data), null));
        return this;
    }

    /** Updates fields of an existing document, given as dotted path and value pairs. */
    public WriteBatch update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        writes.add(new Write(documentRef, null, pairs(field, value, moreFieldsAndValues)));
        return this;
    }

    static Map<String, Object> pairs(String field, Object value, Object... more) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(field, value);
        // A trailing name with no value is dropped here, while Firestore's update throws
        // IllegalArgumentException for an odd number of these arguments.
        for (int i = 0; i + 1 < more.length; i += 2) fields.put((String) more[i], more[i + 1]);
        return Mapper.toData(fields);
    }

    /**
     * Package-private here, unlike Firestore's public commit().
     */
    Task<Void> commit() {
        return firestore.later(() -> {
            firestore.commit(writes);
            return null;
        });
    }
}
