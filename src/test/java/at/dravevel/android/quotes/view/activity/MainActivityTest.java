package at.dravevel.android.quotes.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.model.Quote;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The app as a user starts it: the application, then the launcher on the seeded database. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startsWithFourTabsAndTheQuotesOfTheAppLanguage() {
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Bookmarks", tabs.getTabAt(1).getText().toString());

        List<Quote> quotes = activity.listFragment.getQuotes();
        assertEquals(10, quotes.size());
        for (Quote quote : quotes) {
            assertEquals("en", quote.getLocale());
            assertEquals("dflt", quote.getCollection());
            assertTrue(quote.isPublished());
        }
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(list.getAdapter().getItemCount() > 10);
        assertFalse(activity.findViewById(R.id.screen_wait).isShown());
    }
}
