package at.dravevel.android.quotes.model;

import com.google.firebase.firestore.Exclude;

/**
 * A Firestore document model. The document id is not a stored field: it is set from the snapshot
 * after toObject, through withId.
 */
public abstract class BaseDocument {

    private String documentId;

    @Exclude
    public String getDocumentId() {
        return documentId;
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseDocument> T withId(String id) {
        this.documentId = id;
        return (T) this;
    }
}
