package at.dravevel.android.quotes.view.support;

import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import at.dravevel.android.quotes.service.QuoteApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ImageHelperTest {

    @Test
    public void handsOutUrlsOfTheChosenCategories() throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(QuoteApplication.getAppContext()).edit()
                .putStringSet("pref_key_wallpapers_cat", Collections.singleton("space")).commit();
        ImageHelper.getInstance().refresh();
        Thread.sleep(200);
        for (int i = 0; i < 5; i++) {
            String url = ImageHelper.getInstance().nextImageUrl();
            assertTrue(url, url.startsWith("https://source.unsplash.com/collection/136301/")
                    || url.startsWith("https://source.unsplash.com/collection/1111575/"));
        }
    }
}
