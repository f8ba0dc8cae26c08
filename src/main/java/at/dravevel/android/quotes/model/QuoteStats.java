package at.dravevel.android.quotes.model;

import com.google.firebase.firestore.PropertyName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's document in "users": the ids of the quotes the user bookmarked, liked and disliked,
 * each with its locale in the matching "_meta" map.
 */
public class QuoteStats extends BaseDocument {

    private List<String> bookmarks = new ArrayList<>();
    private List<String> likes = new ArrayList<>();
    private List<String> dislikes = new ArrayList<>();
    private Map<String, Map<String, Object>> bookmarksMeta = new HashMap<>();
    private Map<String, Map<String, Object>> likesMeta = new HashMap<>();
    private Map<String, Map<String, Object>> dislikesMeta = new HashMap<>();

    public QuoteStats() {
    }

    public List<String> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(List<String> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public List<String> getLikes() {
        return likes;
    }

    public void setLikes(List<String> likes) {
        this.likes = likes;
    }

    public List<String> getDislikes() {
        return dislikes;
    }

    public void setDislikes(List<String> dislikes) {
        this.dislikes = dislikes;
    }

    @PropertyName("bookmarks_meta")
    public Map<String, Map<String, Object>> getBookmarksMeta() {
        return bookmarksMeta;
    }

    @PropertyName("bookmarks_meta")
    public void setBookmarksMeta(Map<String, Map<String, Object>> bookmarksMeta) {
        this.bookmarksMeta = bookmarksMeta;
    }

    @PropertyName("likes_meta")
    public Map<String, Map<String, Object>> getLikesMeta() {
        return likesMeta;
    }

    @PropertyName("likes_meta")
    public void setLikesMeta(Map<String, Map<String, Object>> likesMeta) {
        this.likesMeta = likesMeta;
    }

    @PropertyName("dislikes_meta")
    public Map<String, Map<String, Object>> getDislikesMeta() {
        return dislikesMeta;
    }

    @PropertyName("dislikes_meta")
    public void setDislikesMeta(Map<String, Map<String, Object>> dislikesMeta) {
        this.dislikesMeta = dislikesMeta;
    }
}
