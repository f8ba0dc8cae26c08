// Stand-in for AppLovin's SDK (com.applovin:applovin-sdk is not served here): initialising reaches no network.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    /**
     * Does nothing, unlike AppLovin's SDK, which starts itself here.
     */
    public static void initializeSdk(Context context) {
    }
}
