/*
 * Checks three support classes under Robolectric, with a plain Application so the app's own
 * application class does not start. The graphics test draws a 40 by 20 bitmap, black on the left
 * half and white on the right, and runs BlurHelper and CropCircleTransformation over it. The
 * parcel test round-trips SearchFilters. The preference test checks that PreferenceReader picks
 * its getter from the type of the default value.
 */
package at.dravevel.android.quotes.view.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;

import androidx.preference.PreferenceManager;

import com.google.firebase.firestore.Query;

import image.transform.CropCircleTransformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportTest {

    /**
     * Native graphics mode makes Canvas drawing and getPixel return real pixels, which these
     * assertions depend on.
     */
    @Test
    public void blurSpreadsAnEdgeAndCircleCropCutsTheCorners() {
        Bitmap half = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(half);
        canvas.drawColor(Color.BLACK);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        canvas.drawRect(20, 0, 40, 20, white);

        // Scale 0.5 halves the 40 px width to 20, moving the edge to x 10; radius 3 then blurs it
        // so pixel (9,5) lands between black and white, while (19,5), far from the edge, stays
        // pure white.
        Bitmap blurred = BlurHelper.blur(half, 0.5f, 3);
        assertEquals(20, blurred.getWidth());
        int edge = Color.red(blurred.getPixel(9, 5));
        assertTrue("grey at the edge: " + edge, edge > 30 && edge < 225);
        assertEquals(Color.WHITE, blurred.getPixel(19, 5));
        // Radius 0 makes blur return null.
        assertNull(BlurHelper.blur(half, 1f, 0));

        // The crop squares to the shorter side, 20 by 20, from the centre (source x 10 to 30):
        // corner (0,0) is transparent, (3,10) maps to source x 13 in the black half, and (16,10)
        // to x 26 in the white half.
        Bitmap circle = new CropCircleTransformation().transform(half.copy(Bitmap.Config.ARGB_8888, false));
        assertEquals(20, circle.getWidth());
        assertEquals(20, circle.getHeight());
        assertEquals(Color.TRANSPARENT, circle.getPixel(0, 0));
        assertEquals(Color.BLACK, circle.getPixel(3, 10));
        assertEquals(Color.WHITE, circle.getPixel(16, 10));
    }

    @Test
    public void searchFiltersComeBackFromAParcelWithTheirSearchTerm() {
        // The defaults carry category -1; after writing, setDataPosition(0) rewinds the parcel so
        // CREATOR reads the fields back in the order they were written.
        SearchFilters filters = SearchFilters.createDefault();
        filters.setSortBy("likes");
        filters.setSortDirection(Query.Direction.DESCENDING);
        filters.setSearchTerm("hope");
        Parcel parcel = Parcel.obtain();
        filters.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SearchFilters back = SearchFilters.CREATOR.createFromParcel(parcel);
        assertEquals(-1, (int) back.getCategory());
        assertEquals("likes", back.getSortBy());
        assertEquals(Query.Direction.DESCENDING, back.getSortDirection());
        assertEquals("hope", back.getSearchTerm());
    }

    @Test
    public void preferenceReaderPicksTheGetterByThePlaceholderType() {
        Context context = RuntimeEnvironment.getApplication();
        // apply updates the in-memory preferences at once, so the reads below see the values
        // before any disk write.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("b", true).putString("s", "x").putInt("i", 7).putLong("l", 8L).putFloat("f", 1.5f)
                .putStringSet("set", new HashSet<>(Collections.singleton("a"))).apply();
        // An empty name reads the default shared preferences, where the values were written.
        PreferenceReader defaults = new PreferenceReader(context, "");
        assertEquals(true, defaults.getPreferenceValue("b", false));
        assertEquals("x", defaults.getPreferenceValue("s", ""));
        assertEquals(7, defaults.getPreferenceValue("i", 0));
        assertEquals(8L, defaults.getPreferenceValue("l", 0L));
        assertEquals(1.5f, defaults.getPreferenceValue("f", 0f));
        // A List default selects getStringSet and returns the stored set; the list's contents are
        // not used when the key exists.
        assertEquals(Collections.singleton("a"), defaults.getPreferenceValue("set", Collections.singletonList("ignored")));
        // A Double default matches no getter and yields null, even for a key that exists.
        assertNull(defaults.getPreferenceValue("i", 1.0d));

        // The named file lacks these keys, so a String default comes back as given, while a List
        // default yields an empty set rather than the list.
        PreferenceReader named = new PreferenceReader(context, "other");
        assertEquals("fallback", named.getPreferenceValue("s", "fallback"));
        assertEquals(new HashSet<>(), named.getPreferenceValue("set", Collections.singletonList("ignored")));
    }
}
