// Stand-in for Google's Consent SDK (com.google.android.ads.consent:consent-library is not served here): no
// server is asked. The request location counts as unknown (so consent is asked), and the status is the one the
// user last chose in CustomConsentForm, kept in the app's own storage; UNKNOWN before that.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private final SharedPreferences store;

    private ConsentInformation(Context context) {
        store = context.getApplicationContext().getSharedPreferences("com.google.ads.consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * The publisherIds are ignored, while the Consent SDK sends them in its request.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        ConsentStatus status = ConsentStatus.valueOf(store.getString("status", ConsentStatus.UNKNOWN.name()));
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(status));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    /**
     * Package-private here, while the Consent SDK's setConsentStatus is public for the app to
     * call.
     */
    void setConsentStatus(ConsentStatus consentStatus) {
        store.edit().putString("status", consentStatus.name()).apply();
    }
}
