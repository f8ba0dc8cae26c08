// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads is not served here): no ad network is
// reached. Banners lay out as plain placeholders and report loaded; interstitials load and show nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private static int initializations;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initializations++;
        InitializationStatus status = new InitializationStatus() { };
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }

    /** How often initialize was called, for a test to read. */
    public static int getInitializationCount() {
        return initializations;
    }
}
