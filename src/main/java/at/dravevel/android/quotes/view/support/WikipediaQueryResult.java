package at.dravevel.android.quotes.view.support;

import java.io.Serializable;

/**
 * Holds the result of a query to the Wikipedia API.
 */
public class WikipediaQueryResult implements Serializable {
    /**
     * The fields have no setters, so only code in this package can set them.
     */
    String extract;
    String imageSource;

    public String getExtract() {
        return extract;
    }

    public String getImageSource() {
        return this.imageSource;
    }

}
