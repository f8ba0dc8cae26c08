/*
 * Checks CountryEntry's parcel round trip, flag text and country order, then Resource's three
 * states and their consume-once value. A plain Application replaces the app's own class, so none
 * of its start-up code runs.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.firebase.ui.auth.data.model.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelsTest {

    @Test
    public void countryEntryComesBackFromAParcelAndShowsItsFlag() {
        CountryEntry austria = new CountryEntry(new Locale("de", "AT"), 3);
        Parcel parcel = Parcel.obtain();
        austria.writeToParcel(parcel, 0);
        // This rewinds the parcel; otherwise reading would start where writing stopped and find
        // nothing.
        parcel.setDataPosition(0);
        CountryEntry back = CountryEntry.CREATOR.createFromParcel(parcel);
        assertEquals(austria, back);
        assertEquals(3, back.getRank());
        assertEquals(new Locale("de", "AT"), back.getLocale());

        assertEquals("\uD83C\uDDE6\uD83C\uDDF9", CountryEntry.countryFlag(new Locale("de", "AT")));
        // Germany sorts after Austria when compared by country.
        assertTrue(new CountryEntry(Locale.GERMANY, 1).compareByCountry(austria) > 0);
    }

    @Test
    public void resourceStatesAndConsumption() {
        Resource loading = Resource.loading();
        assertEquals(State.LOADING, loading.getState());
        assertFalse(loading.isConsumed());

        Resource success = Resource.success("data");
        assertEquals(State.SUCCESS, success.getState());
        assertFalse(success.isConsumed());
        // The first getValue returns the data and marks the resource consumed.
        assertEquals("data", success.getValue());
        assertTrue(success.isConsumed());
        // Equality ignores the consumed flag, so a fresh, unconsumed success equals this consumed
        // one.
        assertEquals(Resource.success("data"), success);

        Exception error = new Exception("x");
        Resource failure = Resource.failure(error);
        assertEquals(State.FAILURE, failure.getState());
        assertEquals(error, failure.getException());
        // A failure counts as consumed from the start and yields no value.
        assertTrue(failure.isConsumed());
        assertNull(failure.getValue());
    }
}
