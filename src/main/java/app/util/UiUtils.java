/*
 * Static helpers for Android UI code: round letter avatars, bitmaps from drawables, contrast and
 * dominant colors, theme colors, the app label, list paging, and text and time formatting. The
 * text helpers chain together. getInitials relies on getWords, which splits text through
 * LocaleWordSeparator, then strips accents and lowercases in the root locale, so initials come out
 * lowercase with one letter per distinct word. The class is abstract and never instantiated, and
 * the public palette list is its only shared state.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import app.text.LocaleWordSeparator;
import app.text.WordSeparator;
import com.amulyakhare.textdrawable.TextDrawable;
import androidx.palette.graphics.Palette;

public abstract class UiUtils {
    /**
     * Seventeen color ints in an ordinary ArrayList, so any caller can change the list for every
     * other caller.
     */
    public static List palette = new ArrayList<Integer>(Arrays.asList(new Integer[]{
            -1739917,
            -10929,
            -7297874,
            -4560696,
            -6982195,
            -18611,
            -8812853,
            -11549705,
            -5319295,
            -2825897,
            -11684180,
            -6190977,
            -1023342,
            -11677471,
            -30107,
            -8271996,
            -10177034,
    }));

    /**
     * Returns a circular drawable with white, bold, upper-cased text in the default typeface over
     * backgroundColor, sized by width and height.
     */
    public static Drawable createTextDrawable(String text, int backgroundColor, int width, int height) {
        return TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.DEFAULT).width(width).height(height).bold().toUpperCase().endConfig().buildRound(text, backgroundColor);
    }

    public static Bitmap drawableToBitmap(Drawable drawable){
        if(drawable instanceof BitmapDrawable)
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // Returns the drawable's own Bitmap object instead of drawing into a new one.
            if(bitmapDrawable.getBitmap() != null)
            {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;

        // Drawables with no intrinsic size, such as ones reporting -1, get a 1x1 bitmap, so
        // createBitmap never receives a zero or negative dimension.
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // As a side effect this resizes the caller's drawable bounds to the bitmap. Without it,
        // the drawable would draw into whatever bounds it had before.
        drawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label isn't a string resource, so the plain nonLocalizedLabel
        // is used instead.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * getLuminance grows as a color darkens, so values of 0.5 or more get WHITE and lighter colors
     * get BLACK. Pure red gives 1 - 0.299 = 0.701, hence WHITE.
     */
    public static int getContrastColor(int color) {
        return getLuminance(color) < 0.5 ? Color.BLACK : Color.WHITE;
    }

    public static int getDominantColor(Bitmap bitmap) {
        return getDominantColorInRegion(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public static int getDominantColorInRegion(Bitmap bitmap, int left, int top, int right, int bottom) {
        // Sorting a copy leaves the list returned by getSwatches() unchanged. Largest getPopulation()
        // comes first, and its getRgb() is returned. With no swatches the fallback is Color.BLACK.
        List<Palette.Swatch> swatches = Palette.from(bitmap).setRegion(left, top, right, bottom).generate().getSwatches();
        List<Palette.Swatch> sortedSwatches = new ArrayList(swatches);
        Collections.sort(sortedSwatches, new Comparator<Palette.Swatch>() {
            public final int compare(Palette.Swatch swatch1, Palette.Swatch swatch2) {
                return swatch2.getPopulation() - swatch1.getPopulation();
            }
        });
        return sortedSwatches.size() > 0 ? sortedSwatches.get(0).getRgb() : Color.BLACK;
    }

    /**
     * Takes the first character of each distinct word only when it is a letter, so a repeated word
     * adds no second letter. Null or empty input gives an empty string.
     */
    public static String getInitials(String string){
        StringBuilder letters = new StringBuilder();
        if(string != null && !string.isEmpty()) {
            List<String> words = UiUtils.getWords(string,null,false);
            for (int i = 0; i < words.size(); i++) {
                String word = words.get(i);
                if(!word.isEmpty() && Character.isLetter(word.charAt(0))) {
                    letters.append(word.charAt(0));
                }
            }
        }
        return letters.toString();
    }

    /**
     * Pages are zero-based. With 25 items and pageSize 10, page 2 covers indices 20 to 24, and
     * page 3 starts at 30 > 25, giving an empty list. A null items list also gives an empty list.
     * Any other result is a subList view backed by items.
     */
    public static List getPage(List items, int page, int pageSize) {
        if (pageSize <= 0 || page < 0) {
            throw new IllegalArgumentException("invalid page size: " + pageSize);
        }
        int fromIndex = page * pageSize;
        return items == null || items.size() < fromIndex ? Collections.emptyList() : items.subList(fromIndex, Math.min(fromIndex + pageSize, items.size()));
    }

    public static double getLuminance(int color) {
        // One minus the weighted 0.299/0.587/0.114 brightness, so white gives 0.0 and black gives
        // 1.0.
        return 1.0d - ((((((double) Color.red(color)) * 0.299d) + (((double) Color.green(color)) * 0.587d)) + (((double) Color.blue(color)) * 0.114d)) / 255.0d);
    }

    public static String getRelativeTime(final long time) {
        long currentTimeMillis = new Date().getTime();
        long age = currentTimeMillis - time;
        // Resolution follows age: seconds up to one minute, minutes up to one hour, hours up to
        // one day, and days beyond that. For example, 90 minutes picks HOUR_IN_MILLIS. A future
        // time has negative age and so uses seconds.
        long resolution = DateUtils.MINUTE_IN_MILLIS;
        if(age <= DateUtils.MINUTE_IN_MILLIS) {
            resolution = DateUtils.SECOND_IN_MILLIS;
        } else if (age > DateUtils.HOUR_IN_MILLIS) {
            resolution = age <= DateUtils.DAY_IN_MILLIS ? DateUtils.HOUR_IN_MILLIS : DateUtils.DAY_IN_MILLIS;
        }
        return DateUtils.getRelativeTimeSpanString(time, currentTimeMillis, resolution).toString();
    }

    public static String truncate(String str, int length) {
        // Keeps length-3 characters plus three dots, so the result is exactly length long:
        // truncate("abcdefgh", 6) gives "abc...". Strings no longer than length come back
        // unchanged.
        return str.length() > length ? str.substring(0, length-3) + "..." : str;
    }

    public static String join(Iterable iterable, String separator){
        if (iterable != null) {
            Iterator iterator = iterable.iterator();
            if (iterator.hasNext()) {
                // The first element gets no leading separator and each later one is preceded by
                // it, so [1, 2, 3] with ", " gives "1, 2, 3". Null elements print as "null", and a
                // null or empty iterable gives an empty string.
                StringBuilder builder = new StringBuilder(String.valueOf(iterator.next()));
                while (iterator.hasNext()) {
                    builder.append(separator);
                    builder.append(iterator.next());
                }
                return builder.toString();
            }
        }
        return "";
    }

    public static String removeAccents(String str) {
        // NFD splits letters such as "é" into a base letter plus combining marks, and the regex
        // removes those marks, leaving "e".
        return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static int getThemeColor(Context context,int themeAttrId){
        int color = 0;
        TypedValue t = resolveThemeAttribute(context,themeAttrId);
        // A resourceId of 0 means the attribute resolved directly to a value held in data.
        // Otherwise it names a color resource, which is read through ContextCompat.
        color = (t.resourceId== 0)?t.data:ContextCompat.getColor(context,t.resourceId);
        return color;
    }

    public static TypedValue resolveThemeAttribute(Context context,int resid){
        Resources.Theme theme = context.getTheme();
        TypedValue t = new TypedValue();
        // Passing true follows references, so t ends with the final value or resource id rather
        // than another attribute reference.
        theme.resolveAttribute(resid,t,true);
        return t;
    }

    /**
     * Returns a new LinkedHashMap in ascending value order. Every value must be Comparable with
     * the others. Collections.sort is stable, so equal values keep the map's original iteration
     * order.
     */
    public static Map sortByValue(Map  map) {
        // 1. Convert Map to List of Map entries
        List list = new LinkedList<>(map.entrySet());

        // 2. Sort list with Collections.sort(), provide a custom Comparator
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getValue()).compareTo(((Map.Entry) (o2)).getValue());
            }
        });
        // 3. Loop the sorted list and put it into a new insertion order Map LinkedHashMap
        Map sortedMap = new LinkedHashMap();
        for (Object l : list) {
            Map.Entry entry = (Map.Entry) l;
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    public static List getWords(String text, String languageCode, boolean sorted) {
        // A null languageCode falls back to Locale.ROOT. The locale only affects splitting, since
        // lowercasing below always uses Locale.ROOT.
        Locale locale = languageCode!= null ? (new Locale(languageCode)): Locale.ROOT;
        WordSeparator separator = new LocaleWordSeparator(text,locale);
        Set wordSet;
        if(sorted){
            wordSet = new TreeSet();
        }else{
            wordSet = new LinkedHashSet();
        }
        List<String> pieces = separator.words();
        for (String token : pieces) {
            // Each token loses its accents and is lowercased before the set drops duplicates, so
            // "Éte" and "ete" count as one word.
            wordSet.add(UiUtils.removeAccents(token).toLowerCase(Locale.ROOT));
        }
        // unique words, sorted or in order of first appearance
        List <String> result = new ArrayList<>(wordSet);
        return result;
    }

    public static class CaseInsensitiveComparator implements Comparator {
        /**
         * Compares the lowercase forms in the default locale. Arguments that aren't Strings fail
         * with ClassCastException.
         */
        public int compare(Object o1, Object o2) {
            String str1 = (String) o1;
            String str2 = (String) o2;
            return str1.toLowerCase().compareTo(str2.toLowerCase());
        }
    }
}
