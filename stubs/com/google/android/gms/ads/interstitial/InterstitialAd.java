// Part of the stand-in for Google Mobile Ads (play-services-ads is not served here); see ../MobileAds.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/** A full-screen ad that loads at once and, shown, is shown and dismissed straight away. */
public class InterstitialAd {

    private static int shown;
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Both callbacks run before show returns, while with Google Mobile Ads the dismissal comes
     * later, when the user closes the ad.
     */
    public void show(Activity activity) {
        shown++;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }

    /** How many interstitials were shown, for a test to read. */
    public static int getShownCount() {
        return shown;
    }
}
