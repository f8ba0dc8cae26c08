package at.dravevel.android.quotes.model;

import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

/**
 * A comment on a quote, in "comments"; its creation date is set by the server.
 */
public class Comment extends BaseDocument {

    private String quote;
    private String locale;
    private String comment;
    private String user;
    private String userDisplayName;
    private String userPhotoUrl;
    private Date creationDate;

    public Comment() {
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @PropertyName("user_display_name")
    public String getUserDisplayName() {
        return userDisplayName;
    }

    @PropertyName("user_display_name")
    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    @PropertyName("user_photo_url")
    public String getUserPhotoUrl() {
        return userPhotoUrl;
    }

    @PropertyName("user_photo_url")
    public void setUserPhotoUrl(String userPhotoUrl) {
        this.userPhotoUrl = userPhotoUrl;
    }

    @ServerTimestamp
    @PropertyName("date_cr")
    public Date getCreationDate() {
        return creationDate;
    }

    @PropertyName("date_cr")
    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    @Override
    public String toString() {
        return "Comment{" + getDocumentId() + ", quote=" + quote + ", user=" + user + ", comment=" + comment + "}";
    }
}
