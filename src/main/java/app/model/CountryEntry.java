/*
 * Pairs a Locale with an integer rank, labels the pair with a flag emoji, the country name and
 * "+rank", sorts entries by localized country name and lets them travel in a Parcel. The collator
 * is not written to the Parcel; both constructors build it again from the default locale.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.Collator;
import java.util.Locale;

public final class CountryEntry implements Comparable, Parcelable {
    /**
     * Compares at primary strength, so names that differ only in case or accents sort as equal.
     */
    private final Collator collator;
    private final Locale locale;
    private final int rank;

    public CountryEntry(Locale locale, int rank) {
        collator = Collator.getInstance(Locale.getDefault());
        collator.setStrength(Collator.PRIMARY);
        this.locale = locale;
        this.rank = rank;
    }

    public static String countryFlag(Locale locale) {
        final String country = locale.getCountry();
        // Use "offset subtract A" trick to get the flag emoji code point
        final int firstCodePoint = Character.codePointAt(country, 0) - 'A' + 127462;
        final int secondCodePoint = Character.codePointAt(country, 1) - 'A' + 127462;
        // Prepare string for two Unicode Flag codepoints
        final char[] flag = new char[2+2];
        // Fill character array with the two flag code points
        Character.toChars(firstCodePoint, flag, 0);
        Character.toChars(secondCodePoint, flag, 2);
        // Return the UTF-16 string that represents the flag.
        return new String(flag, 0, 2) + new String(flag, 2, 2);
    }

    /**
     * Orders by display country name in the default locale and ignores rank, so two entries for
     * one country with different ranks compare as 0.
     */
    public int compareByCountry(CountryEntry that) {
        return collator.compare(this.locale.getDisplayCountry(), that.locale.getDisplayCountry());
    }

    public int getRank() {
        return rank;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return compareByCountry((CountryEntry)o);
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equality uses only the locale and rank and ignores the collator, matching hashCode.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || CountryEntry.class != o.getClass()) {
            return false;
        }
        CountryEntry that = (CountryEntry) o;
        if (rank != that.rank) {
            return false;
        }
        return locale != null ? locale.equals(that.locale) : that.locale == null;
    }

    @Override
    public int hashCode() {
        int result = locale != null ? locale.hashCode() : 0;
        result = 31 * result + rank;
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return countryFlag(locale) + " " + locale.getDisplayCountry() + " +" + rank;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(locale);
        out.writeInt(rank);
    }

    public static final Parcelable.Creator<CountryEntry> CREATOR = new Parcelable.Creator<CountryEntry>() {
        public CountryEntry createFromParcel(Parcel in) {
            return new CountryEntry(in);
        }

        public CountryEntry[] newArray(int size) {
            return new CountryEntry[size];
        }
    };

    protected CountryEntry(Parcel in) {
        collator = Collator.getInstance(Locale.getDefault());
        collator.setStrength(Collator.PRIMARY);
        this.locale = (Locale) in.readSerializable();
        this.rank = in.readInt();
    }
}
