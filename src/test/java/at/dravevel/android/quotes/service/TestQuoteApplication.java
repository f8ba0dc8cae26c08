package at.dravevel.android.quotes.service;

import android.content.pm.ProviderInfo;

import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

/**
 * The app as Robolectric runs it (Robolectric picks "Test" + the application's name by itself).
 * On Android the manifest's content providers start before Application.onCreate; Robolectric
 * starts them later, so those of Picasso and Facebook are started here first, as Android would.
 */
public class TestQuoteApplication extends QuoteApplication {

    @Override
    public void onCreate() {
        ProviderInfo picasso = new ProviderInfo();
        picasso.authority = getPackageName() + ".com.squareup.picasso";
        new PicassoProvider().attachInfo(this, picasso);
        ProviderInfo facebook = new ProviderInfo();
        facebook.authority = getPackageName() + ".FacebookInitProvider";
        new FacebookInitProvider().attachInfo(this, facebook);
        super.onCreate();
    }
}
