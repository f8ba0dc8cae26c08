/*
 * Checks that ImageHelper, refreshed with only the "space" wallpaper category stored in the
 * default preferences, hands out buffered urls from that category, and that the url it returns is
 * one of the two collection urls listed in the assertion.
 */
package at.dravevel.android.quotes.view.support;

import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import at.dravevel.android.quotes.service.QuoteApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageHelperTest {

    @Test
    public void handsOutBufferedUrlsOfTheChosenCategories() throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(QuoteApplication.getAppContext()).edit()
                .putStringSet("pref_key_wallpapers_cat", Collections.singleton("space")).commit();
        ImageHelper.getInstance().refresh();
        // until the workers have filled the buffers, a url is built on the spot, with a time suffix
        String url = ImageHelper.getInstance().nextImageUrl();
        // Polls every 20 ms for at most 5000 ms until a url ends in a slash; a url still carrying
        // its time suffix after that fails the assertion, which prints it.
        for (long end = System.currentTimeMillis() + 5000; !url.endsWith("/") && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            url = ImageHelper.getInstance().nextImageUrl();
        }
        assertTrue(url, List.of("https://source.unsplash.com/collection/136301/",
                "https://source.unsplash.com/collection/1111575/").contains(url));
    }
}
