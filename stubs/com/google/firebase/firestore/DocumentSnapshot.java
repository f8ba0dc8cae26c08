// Part of a small working in-memory replacement of Cloud Firestore (not served here); see FirebaseFirestore.
package com.google.firebase.firestore;

import java.util.Map;

/** A document as read at one moment; its data is null when the document does not exist. */
public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    /** The value at a dotted field path such as "random.0", or null. */
    public Object get(String field) {
        return data == null ? null : Values.copy(Values.at(data, field));
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : Mapper.toObject(Values.copy(data), valueType);
    }

    Map<String, Object> data() {
        return data;
    }
}
