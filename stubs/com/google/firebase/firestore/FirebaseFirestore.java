// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served here): a small working
// in-memory database with the members this app calls. It starts from seed.json beside this file, keeps what is
// written for the life of the process, and completes its Tasks later on the main thread, as the real one does.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    private static final class Listener {
        final Query query;
        final EventListener<QuerySnapshot> eventListener;
        List<DocumentSnapshot> last;
        boolean removed;

        Listener(Query query, EventListener<QuerySnapshot> eventListener) {
            this.query = query;
            this.eventListener = eventListener;
        }
    }

    private FirebaseFirestore() {
        try (InputStream in = FirebaseFirestore.class.getResourceAsStream("seed.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            JSONObject seed = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            for (Iterator<String> c = seed.keys(); c.hasNext(); ) {
                String collection = c.next();
                JSONObject docs = seed.getJSONObject(collection);
                for (Iterator<String> d = docs.keys(); d.hasNext(); ) {
                    String id = d.next();
                    documents(collection).put(id, (Map<String, Object>) fromJson(docs.getJSONObject(id)));
                }
            }
        } catch (IOException | JSONException | NullPointerException e) {
            throw new IllegalStateException("The Firestore seed could not be read", e);
        }
    }

    /** JSON to stored values; {"$date": millis} is a date. */
    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            if (o.length() == 1 && o.has("$date")) return new Date(o.getLong("$date"));
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                String key = k.next();
                map.put(key, fromJson(o.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(fromJson(((JSONArray) json).get(i)));
            return list;
        }
        if (json == JSONObject.NULL) return null;
        return Values.copy(json);
    }

    /**
     * No FirebaseApp has to be initialized first here, whereas the real getInstance throws
     * IllegalStateException when the default app was never initialized.
     */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public Task<Void> runBatch(WriteBatch.Function function) {
        WriteBatch batch = new WriteBatch(this);
        function.apply(batch);
        return batch.commit();
    }

    /**
     * The function runs once, on the main thread, inside the posted work. The real runTransaction
     * runs it on a background executor and retries it when a document it read changed before the
     * commit.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        return later(() -> {
            Transaction transaction = new Transaction(this);
            TResult result = function.apply(transaction);
            commit(transaction.batch().writes);
            return result;
        });
    }

    /** A Task that the main thread completes with the work's result or error. */
    <T> Task<T> later(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    synchronized TreeMap<String, Map<String, Object>> documents(String collection) {
        TreeMap<String, Map<String, Object>> docs = collections.get(collection);
        if (docs == null) {
            docs = new TreeMap<>();
            collections.put(collection, docs);
        }
        return docs;
    }

    synchronized DocumentSnapshot read(DocumentReference ref) {
        return new DocumentSnapshot(ref.getId(), Values.copy(documents(ref.collection).get(ref.getId())));
    }

    /** Applies the writes in order to copies; stores them all, or none when one fails. */
    synchronized void commit(List<WriteBatch.Write> writes) throws FirebaseFirestoreException {
        Date now = new Date();
        Map<DocumentReference, Map<String, Object>> staged = new LinkedHashMap<>();
        Map<String, DocumentReference> refs = new HashMap<>();
        for (WriteBatch.Write write : writes) {
            String key = write.ref.collection + "/" + write.ref.getId();
            DocumentReference ref = refs.containsKey(key) ? refs.get(key) : write.ref;
            refs.put(key, ref);
            Map<String, Object> doc = staged.containsKey(ref) ? staged.get(ref) : Values.copy(documents(ref.collection).get(ref.getId()));
            if (write.data != null) {
                doc = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : write.data.entrySet()) doc.put(e.getKey(), resolve(null, e.getValue(), now));
            } else if (write.fields != null) {
                if (doc == null) throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + key);
                for (Map.Entry<String, Object> e : write.fields.entrySet()) {
                    Values.put(doc, e.getKey(), resolve(Values.at(doc, e.getKey()), e.getValue(), now));
                }
            } else {
                doc = null;
            }
            staged.put(ref, doc);
        }
        for (Map.Entry<DocumentReference, Map<String, Object>> e : staged.entrySet()) {
            if (e.getValue() == null) documents(e.getKey().collection).remove(e.getKey().getId());
            else documents(e.getKey().collection).put(e.getKey().getId(), e.getValue());
        }
        for (Listener listener : new ArrayList<>(listeners)) post(listener);
    }

    /** The value to store for a written value, given the stored one. */
    @SuppressWarnings("unchecked")
    private static Object resolve(Object old, Object value, Date now) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) map.put(e.getKey(), resolve(null, e.getValue(), now));
            return map;
        }
        if (!(value instanceof FieldValue)) return Values.copy(value);
        FieldValue fieldValue = (FieldValue) value;
        switch (fieldValue.kind) {
            case INCREMENT:
                long by = (Long) fieldValue.operand;
                if (old instanceof Long) return (Long) old + by;
                if (old instanceof Number) return ((Number) old).doubleValue() + by;
                return by;
            case ARRAY_UNION: {
                List<Object> list = old instanceof List ? (List<Object>) Values.copy(old) : new ArrayList<>();
                for (Object element : fieldValue.elements()) {
                    boolean present = false;
                    for (Object o : list) present |= Values.equal(o, Values.copy(element));
                    if (!present) list.add(Values.copy(element));
                }
                return list;
            }
            case ARRAY_REMOVE: {
                List<Object> list = new ArrayList<>();
                if (old instanceof List) {
                    for (Object o : (List<Object>) old) {
                        boolean removed = false;
                        for (Object element : fieldValue.elements()) removed |= Values.equal(o, Values.copy(element));
                        if (!removed) list.add(o);
                    }
                }
                return list;
            }
            // Server timestamps take the device clock at commit here, the same instant for every
            // field in one commit, while the real value comes from the server's clock.
            default:
                return new Date(now.getTime());
        }
    }

    /**
     * This stub never reports an error to the listener, whose error argument is always null,
     * whereas the real listener receives failures such as a denied permission.
     */
    synchronized ListenerRegistration listen(Query query, EventListener<QuerySnapshot> eventListener) {
        Listener listener = new Listener(query, eventListener);
        listeners.add(listener);
        post(listener);
        return () -> {
            synchronized (FirebaseFirestore.this) {
                listener.removed = true;
                listeners.remove(listener);
            }
        };
    }

    /** Sends the listener the query's result and its changes since the last one, if there are any. */
    private void post(Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener.removed) return;
            List<DocumentSnapshot> now = listener.query.run();
            List<DocumentChange> changes = new ArrayList<>();
            Map<String, DocumentSnapshot> before = new HashMap<>();
            if (listener.last != null) {
                for (DocumentSnapshot s : listener.last) before.put(s.getId(), s);
            }
            Map<String, DocumentSnapshot> after = new HashMap<>();
            for (DocumentSnapshot s : now) after.put(s.getId(), s);
            for (DocumentSnapshot s : before.values()) {
                if (!after.containsKey(s.getId())) changes.add(new DocumentChange(DocumentChange.Type.REMOVED, s));
            }
            for (DocumentSnapshot s : now) {
                DocumentSnapshot old = before.get(s.getId());
                if (old == null) changes.add(new DocumentChange(DocumentChange.Type.ADDED, s));
                else if (!old.data().equals(s.data())) changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, s));
            }
            if (listener.last != null && changes.isEmpty()) return;
            listener.last = now;
            listener.eventListener.onEvent(new QuerySnapshot(now, changes), null);
        });
    }
}
