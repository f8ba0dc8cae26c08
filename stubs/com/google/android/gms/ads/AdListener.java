// Part of the stand-in for Google Mobile Ads (play-services-ads is not served here); see MobileAds.
package com.google.android.gms.ads;

/**
 * Lacks onAdOpened, onAdClicked and onAdImpression, which Google's AdListener also has.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdClosed() {
    }
}
