/*
 * Prefetches each image url into Picasso's cache as it is queued, so the image can be ready when
 * take hands out the url. Items must be Strings for the cast.
 */
package buffer;

import com.squareup.picasso.Picasso;

/**
 * A buffer of image urls whose images Picasso fetches into its cache as they come in.
 */
public class ImageBuffer extends Buffer {

    public ImageBuffer(int minimum, int refillLevel, int capacity) {
        super(minimum, refillLevel, capacity);
    }

    @Override
    public void put(Object url) {
        if (url != null) {
            Picasso.get().load((String) url).fetch();
        }
        super.put(url);
    }
}
