/*
 * Gives every Robolectric test a freshly started application before the real QuoteApplication
 * start-up runs. It clears the rate prompt's static singleton by reflection, attaches the two
 * library content providers with the authorities the manifest would give them, and calls
 * super.onCreate last.
 */
package at.dravevel.android.quotes.service;

import android.content.pm.ProviderInfo;

import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

import hotchemi.android.rate.AppRate;

import java.lang.reflect.Field;

/**
 * The app as Robolectric runs it (Robolectric picks "Test" + the application's name by itself).
 * On Android the manifest's content providers start before Application.onCreate; Robolectric
 * starts them later, so those of Picasso and Facebook are started here first, as Android would.
 * Each test is a new start of the app, as a new process would be: the rate prompt's singleton,
 * which holds the context of the app it was made with, is made anew.
 */
public class TestQuoteApplication extends QuoteApplication {

    @Override
    public void onCreate() {
        try {
            // The field is private and static, so setAccessible is needed and set(null, null)
            // clears it; if the field is absent, the exception becomes an IllegalStateException
            // and the app fails to start.
            Field singleton = AppRate.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ProviderInfo picasso = new ProviderInfo();
        picasso.authority = getPackageName() + ".com.squareup.picasso";
        new PicassoProvider().attachInfo(this, picasso);
        ProviderInfo facebook = new ProviderInfo();
        facebook.authority = getPackageName() + ".FacebookInitProvider";
        new FacebookInitProvider().attachInfo(this, facebook);
        super.onCreate();
    }
}
