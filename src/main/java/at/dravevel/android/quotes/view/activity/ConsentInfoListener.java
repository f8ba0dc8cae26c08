/*
 * Consent-update listener for a ConsentManager that runs the base handling and then starts ads for
 * MainActivity with the new consent status.
 */
package at.dravevel.android.quotes.view.activity;

import at.dravevel.android.quotes.view.support.ConsentManager;

import app.util.AdConsentManager;

import com.google.ads.consent.ConsentStatus;

class ConsentInfoListener extends ConsentManager.BaseConsentInfoListener {
    final MainActivity activity;

    ConsentInfoListener(MainActivity activity, ConsentManager consentManager) {
        // The superclass is an inner class, so this binds the listener to the given ConsentManager
        // instance.
        consentManager.super();
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        super.onConsentInfoUpdated(consentStatus);
        AdConsentManager.initializeAds(activity, consentStatus);
    }
}
