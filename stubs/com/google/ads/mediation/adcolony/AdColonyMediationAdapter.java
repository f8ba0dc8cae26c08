// Stand-in for the AdColony mediation adapter (com.google.ads.mediation:adcolony is not served here): it keeps
// the app options that the app sets.
package com.google.ads.mediation.adcolony;

import com.adcolony.sdk.AdColonyAppOptions;

public class AdColonyMediationAdapter {

    private static final AdColonyAppOptions OPTIONS = new AdColonyAppOptions();

    public static AdColonyAppOptions getAppOptions() {
        return OPTIONS;
    }
}
