// Stand-in for the InMobi mediation adapter (com.google.ads.mediation:inmobi is not served here): it keeps the
// GDPR consent object that the app reports.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public class InMobiConsent {

    private static JSONObject consent;

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
    }

    public static JSONObject getConsentObj() {
        return consent;
    }
}
