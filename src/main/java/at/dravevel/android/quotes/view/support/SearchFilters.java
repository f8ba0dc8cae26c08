/*
 * Carries the category, sort field, sort direction and search term used to query quotes, and can
 * be passed between Android components as a Parcelable. createDefault gives the starting filters.
 * writeToParcel and the Parcel constructor must handle the four fields in the same order.
 */
package at.dravevel.android.quotes.view.support;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.firestore.Query;

/**
 * Object for passing Filters around.
 */
public class SearchFilters implements Parcelable {

  /**
   * All fields start null in the no-argument constructor; createDefault replaces them with
   * concrete values.
   */
  private Integer category = null;
  private String sortBy = null;
  private Query.Direction sortDirection = null;
  private String searchTerm = null;

  public SearchFilters() {
  }

  /**
   * Category -1 is non-null, so hasCategory is true for the defaults; sorting is "random",
   * ascending, with no search term.
   */
  public static SearchFilters createDefault() {
    SearchFilters filters = new SearchFilters();

    filters.setCategory(-1);
    filters.setSortBy("random");
    filters.setSortDirection(Query.Direction.ASCENDING);
    filters.setSearchTerm(null);

    return filters;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public Integer getCategory() {
    return category;
  }

  public String getSearchTerm() {
    return searchTerm;
  }

  public String getSortBy() {
    return sortBy;
  }

  public Query.Direction getSortDirection() {
    return sortDirection;
  }

  public boolean hasCategory() {
    return (category != null);
  }

  /**
   * False for both a null and an empty sort field.
   */
  public boolean hasSortBy() {
    return !(TextUtils.isEmpty(sortBy));
  }

  public void setCategory(Integer category) {
    this.category = category;
  }

  public void setSearchTerm(String searchTerm) {
    this.searchTerm = searchTerm;
  }

  public void setSortBy(String sortBy) {
    this.sortBy = sortBy;
  }

  public void setSortDirection(Query.Direction sortDirection) {
    this.sortDirection = sortDirection;
  }

  @Override
  public String toString() {
    return "Filters{" +
        "category=" + category +
        ", sortBy='" + sortBy + '\'' +
        ", sortDirection=" + sortDirection +
        ", searchTerm='" + searchTerm + '\'' +
        '}';
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeInt unboxes category and name() dereferences the direction, so both must be non-null
    // before parcelling, as they are after createDefault; sortBy and searchTerm may be null.
    dest.writeInt(category);
    dest.writeString(sortBy);
    dest.writeString(sortDirection.name());
    dest.writeString(searchTerm);
  }

  protected SearchFilters(Parcel in) {
    // Reads in the order written: category, sortBy, direction name, searchTerm; the direction is
    // restored from its name with valueOf.
    category = in.readInt();
    sortBy = in.readString();
    sortDirection = Query.Direction.valueOf(in.readString());
    searchTerm = in.readString();
  }

  /**
   * Android uses CREATOR to rebuild SearchFilters objects and arrays from a Parcel.
   */
  public static final Creator<SearchFilters> CREATOR = new Creator<SearchFilters>() {
    @Override
    public SearchFilters createFromParcel(Parcel source) {
      return new SearchFilters(source);
    }

    @Override
    public SearchFilters[] newArray(int size) {
      return new SearchFilters[size];
    }
  };
}
