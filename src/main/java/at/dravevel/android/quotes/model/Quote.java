package at.dravevel.android.quotes.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A quote in "quotes": the text, its author (attribution), the locale, the collection ("dflt" for
 * the app's quotes, "user" for the users' own), the counters and the dates set by the server.
 * Two quotes are equal when their document ids are.
 */
public class Quote extends BaseDocument implements Parcelable {
    private long id;
    private String quote;
    private String attribution;
    private String locale;
    private String collection;
    private String user;
    private String userDisplayName;
    private String userPhotoUrl;
    private boolean published;
    private boolean hidden;
    private Map<String, Long> random = new HashMap<>();
    private List<String> searchTokens = new ArrayList<>();
    private Date creationDate;
    private Date revisionDate;
    private Date publishedDate;
    private int likes;
    private int dislikes;
    private int comments;
    private int bookmarks;
    private int shares;

    public Quote() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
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

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public Map<String, Long> getRandom() {
        return random;
    }

    public void setRandom(Map<String, Long> random) {
        this.random = random;
    }

    @PropertyName("search_tokens")
    public List<String> getSearchTokens() {
        return searchTokens;
    }

    @PropertyName("search_tokens")
    public void setSearchTokens(List<String> searchTokens) {
        this.searchTokens = searchTokens;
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

    @ServerTimestamp
    @PropertyName("date_rv")
    public Date getRevisionDate() {
        return revisionDate;
    }

    @PropertyName("date_rv")
    public void setRevisionDate(Date revisionDate) {
        this.revisionDate = revisionDate;
    }

    @ServerTimestamp
    @PropertyName("date_pb")
    public Date getPublishedDate() {
        return publishedDate;
    }

    @PropertyName("date_pb")
    public void setPublishedDate(Date publishedDate) {
        this.publishedDate = publishedDate;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getDislikes() {
        return dislikes;
    }

    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(int bookmarks) {
        this.bookmarks = bookmarks;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    protected Quote(Parcel in) {
        withId(in.readString());
        id = in.readLong();
        quote = in.readString();
        attribution = in.readString();
        locale = in.readString();
        collection = in.readString();
        user = in.readString();
        userDisplayName = in.readString();
        userPhotoUrl = in.readString();
        published = in.readInt() == 1;
        hidden = in.readInt() == 1;
        in.readMap(random, Long.class.getClassLoader());
        in.readStringList(searchTokens);
        creationDate = readDate(in);
        revisionDate = readDate(in);
        publishedDate = readDate(in);
        likes = in.readInt();
        dislikes = in.readInt();
        comments = in.readInt();
        bookmarks = in.readInt();
        shares = in.readInt();
    }

    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == -1 ? null : new Date(time);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getDocumentId());
        dest.writeLong(id);
        dest.writeString(quote);
        dest.writeString(attribution);
        dest.writeString(locale);
        dest.writeString(collection);
        dest.writeString(user);
        dest.writeString(userDisplayName);
        dest.writeString(userPhotoUrl);
        dest.writeInt(published ? 1 : 0);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeMap(random);
        dest.writeStringList(searchTokens);
        dest.writeLong(creationDate == null ? -1 : creationDate.getTime());
        dest.writeLong(revisionDate == null ? -1 : revisionDate.getTime());
        dest.writeLong(publishedDate == null ? -1 : publishedDate.getTime());
        dest.writeInt(likes);
        dest.writeInt(dislikes);
        dest.writeInt(comments);
        dest.writeInt(bookmarks);
        dest.writeInt(shares);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Quote> CREATOR = new Creator<Quote>() {
        @Override
        public Quote createFromParcel(Parcel in) {
            return new Quote(in);
        }

        @Override
        public Quote[] newArray(int size) {
            return new Quote[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Quote)) return false;
        String id = getDocumentId();
        return id != null && id.equals(((Quote) o).getDocumentId());
    }

    @Override
    public int hashCode() {
        return getDocumentId() == null ? 0 : getDocumentId().hashCode();
    }

    @Override
    public String toString() {
        return "Quote{" + getDocumentId() + ", " + locale + ", " + collection + ": " + quote + " - " + attribution + "}";
    }
}
