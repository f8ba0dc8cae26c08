// Part of the stand-in for Google Mobile Ads (play-services-ads is not served here); see MobileAds.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    /**
     * Lacks onAdClicked and onAdImpression, which Google's callback also has.
     */
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
