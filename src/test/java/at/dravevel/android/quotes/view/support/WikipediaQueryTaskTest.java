/*
 * Checks the author popup of MainActivity's quote list under Robolectric, with no network. The
 * test first puts a summary for Socrates into WikipediaQueryTask's private static cache by
 * reflection. popupAfterTapOnAuthor then types into the toolbar's SearchView, taps the second
 * row's picture and returns the last popup text it read, which may be null. The helper needs an
 * activity that is already set up and idle.
 */
package at.dravevel.android.quotes.view.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.view.activity.MainActivity;

import com.github.kittinunf.fuse.core.scenario.ExpirableCache;
import com.github.kittinunf.fuse.core.scenario.ExpirableCacheKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** Author pictures and summaries of list rows; Wikipedia itself can't be reached here. */
@RunWith(RobolectricTestRunner.class)
public class WikipediaQueryTaskTest {

    /** Searches the author, then taps the row's picture until its query has answered (5 s at most). */
    private static String popupAfterTapOnAuthor(MainActivity activity, String search, String expected) throws InterruptedException {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(search, false);
        // Advances the main looper's clock by half a second, so that work posted with a delay
        // after the query change runs before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        String shown = null;
        // 100 rounds of 50 ms make the 5 s bound, and a round that reads the expected text ends
        // the loop early.
        for (int i = 0; i < 100 && !expected.equals(shown); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Position 1 is the second row, which is null until the filtered list is laid out, so
            // that round only waits.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
            if (row == null) continue;
            row.itemView.findViewById(R.id.image).performClick();
            // Every round taps again and reads the newest popup, so an older popup with stale text
            // is passed over; with no popup yet, shown stays null.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            shown = popup == null ? null : ((TextView) popup.getContentView().findViewById(R.id.info)).getText().toString();
        }
        return shown;
    }

    @Test
    public void aCachedSummaryShowsOnTapAndWithoutOneTheAuthorsName() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WikipediaQueryResult socrates = new WikipediaQueryResult();
        socrates.extract = "Socrates was a Greek philosopher from Athens.";
        // The field is static, hence get(null); the key is the displayed name Socrates, while the
        // search text is lower case.
        Field field = WikipediaQueryTask.class.getDeclaredField("cache");
        field.setAccessible(true);
        ExpirableCacheKt.put((ExpirableCache<WikipediaQueryResult>) field.get(null), "Socrates", socrates);

        assertEquals(socrates.extract, popupAfterTapOnAuthor(activity, "socrates", socrates.extract));
        // Twain has no cached summary, so the popup shows the author's name instead.
        assertEquals("Mark Twain", popupAfterTapOnAuthor(activity, "twain", "Mark Twain"));
        assertTrue(((ImageView) ((RecyclerView) activity.findViewById(R.id.recycler_view))
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image)).getDrawable() != null);
    }
}
