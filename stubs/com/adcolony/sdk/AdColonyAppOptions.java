// Stand-in for AdColony's SDK (com.adcolony:sdk is not served here): the privacy options the app sets.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {

    private final Map<String, String> consentStrings = new HashMap<>();

    /** Whether consent is required under a privacy framework; nothing here asks for it. */
    public AdColonyAppOptions setPrivacyFrameworkRequired(String type, boolean required) {
        // Both arguments are dropped here, while AdColony's SDK records the setting in its
        // options.
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String type, String consentString) {
        consentStrings.put(type, consentString);
        return this;
    }

    public String getPrivacyConsentString(String type) {
        return consentStrings.get(type);
    }
}
