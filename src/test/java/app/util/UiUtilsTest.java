/*
 * Pins UiUtils' drawing, colour, paging, text, sorting and relative-time helpers to worked
 * examples. Native graphics mode makes bitmaps hold real pixels, which the colour checks read
 * back.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiUtilsTest {

    @Test
    public void drawablesBecomeBitmapsOfTheirSize() {
        int colour = (Integer) UiUtils.palette.get(0);
        Bitmap initials = UiUtils.drawableToBitmap(UiUtils.createTextDrawable("rwe", colour, 240, 240));
        assertEquals(240, initials.getWidth());
        // The top-centre pixel is expected to be the given palette colour, not text.
        assertEquals(colour, initials.getPixel(120, 20));

        Bitmap own = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        // A BitmapDrawable's own bitmap comes back as the same object, not a copy.
        assertSame(own, UiUtils.drawableToBitmap(new BitmapDrawable(null, own)));
        Bitmap sizeless = UiUtils.drawableToBitmap(new ColorDrawable(Color.RED));
        // A ColorDrawable has no intrinsic size, so the bitmap falls back to 1x1, filled with its
        // colour.
        assertEquals(1, sizeless.getWidth());
        assertEquals(Color.RED, sizeless.getPixel(0, 0));
    }

    @Test
    public void dominantColourIsTheLargestSwatchOfTheRegion() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(200, 30, 30));
        Paint blue = new Paint();
        blue.setColor(Color.rgb(20, 40, 220));
        // Blue covers the top 25 rows and red the other 75, so red dominates overall while rows 0
        // to 19 lie wholly in blue.
        canvas.drawRect(0, 0, 100, 25, blue);

        assertNear(Color.rgb(200, 30, 30), UiUtils.getDominantColor(bitmap));
        assertNear(Color.rgb(20, 40, 220), UiUtils.getDominantColorInRegion(bitmap, 0, 0, 100, 20));
    }

    private static void assertNear(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red, leaving alpha out. Each channel may
        // differ by up to 10, since the helpers need not return the exact drawn colours.
        for (int shift = 0; shift < 24; shift += 8) {
            int e = (expected >> shift) & 0xFF, a = (actual >> shift) & 0xFF;
            assertTrue(Integer.toHexString(actual) + " near " + Integer.toHexString(expected), Math.abs(e - a) <= 10);
        }
    }

    @Test
    public void pagingAndTextRules() {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < 25; i++) items.add(i);
        // Pages are zero-based: page 2 of size 10 over 25 items is indexes 20 to 24, a short last
        // page. Page 3 starts past the end and is empty.
        assertEquals(Arrays.asList(20, 21, 22, 23, 24), UiUtils.getPage(items, 2, 10));
        assertTrue(UiUtils.getPage(items, 3, 10).isEmpty());
        assertTrue(UiUtils.getPage(null, 0, 10).isEmpty());
        for (int[] bad : new int[][]{{0, 0}, {-1, 10}}) {
            try {
                UiUtils.getPage(items, bad[0], bad[1]);
                // AssertionError is not an IllegalArgumentException, so it escapes the catch and
                // fails the test if a bad page is accepted.
                throw new AssertionError("accepted page " + bad[0] + " size " + bad[1]);
            } catch (IllegalArgumentException expected) {
            }
        }

        // The limit includes the dots: 3 letters plus "..." make 6.
        assertEquals("abc...", UiUtils.truncate("abcdefgh", 6));
        assertEquals("abc", UiUtils.truncate("abc", 6));
        assertEquals("ab", UiUtils.getInitials("Ana ana Bo"));
        // Initials come out lowercase with accents dropped, and the digit word adds none.
        assertEquals("ja", UiUtils.getInitials("Jean-Paul 42 Ångström"));
        assertEquals("", UiUtils.getInitials(null));
        // Words are lowercased and stripped of accents and punctuation. Each is kept once, in
        // order of first use, and true sorts them instead.
        assertEquals(Arrays.asList("uber", "den", "bach"), UiUtils.getWords("Über den Bach, den!", "de", false));
        assertEquals(Arrays.asList("bach", "den", "uber"), UiUtils.getWords("Über den Bach, den!", "de", true));
    }

    @Test
    public void luminanceContrastAndSorting() {
        assertEquals(0.0, UiUtils.getLuminance(Color.WHITE), 1e-9);
        // Here 0 is white and 1 is black, so a higher value means darker.
        assertEquals(1.0, UiUtils.getLuminance(Color.BLACK), 1e-9);
        assertEquals(Color.BLACK, UiUtils.getContrastColor(Color.YELLOW));
        assertEquals(Color.WHITE, UiUtils.getContrastColor(Color.rgb(20, 20, 120)));

        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("c", 3);
        map.put("a", 1);
        map.put("b", 1);
        map.put("d", 2);
        // Values sort ascending, and equal values keep insertion order: a and b at 1, d at 2, c at
        // 3.
        assertEquals(Arrays.asList("a", "b", "d", "c"), new ArrayList<>(UiUtils.sortByValue(map).keySet()));
    }

    @Test
    public void relativeTimeGrowsCoarserWithAge() {
        long now = System.currentTimeMillis();
        assertEquals("30 seconds ago", UiUtils.getRelativeTime(now - 30 * DateUtils.SECOND_IN_MILLIS));
        // now is read before the call, so elapsed time only grows, and the extra second keeps it
        // clear of the unit boundary.
        assertEquals("5 minutes ago", UiUtils.getRelativeTime(now - 5 * DateUtils.MINUTE_IN_MILLIS - 1000));
        assertEquals("3 hours ago", UiUtils.getRelativeTime(now - 3 * DateUtils.HOUR_IN_MILLIS - 1000));
        assertEquals("2 days ago", UiUtils.getRelativeTime(now - 2 * DateUtils.DAY_IN_MILLIS - 1000));
    }
}
