package app.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import at.dravevel.android.quotes.service.QuoteApplication;

import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages availability of consent and applying it to the MobileAds sdk
 */
public abstract class AdConsentManager {
  private static final String tag = AdConsentManager.class.getSimpleName();


  /**
   * Creates an ad request based on ad settings. If no consent was given, the "Non-Personalized Ad" option will be set.
   * @param context the current context
   * @return a preconfigured ad request object
   */
  public static AdRequest createAdRequest(Context context) {
    AdRequest.Builder builder = new AdRequest.Builder();

    // The stored preference must hold an exact ConsentStatus name, or valueOf throws
    // IllegalArgumentException. A missing key becomes UNKNOWN.
    ConsentStatus consentStatus = ConsentStatus.valueOf(PreferenceManager
        .getDefaultSharedPreferences(context)
        .getString("consent", ConsentStatus.UNKNOWN.name()));
    // Only NON_PERSONALIZED adds "npa" = "1". UNKNOWN and PERSONALIZED both produce a request
    // without extras.
    if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
      Bundle extras = new Bundle();
      extras.putString("npa", "1");

      builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
    }

    return builder.build();
  }

  /**
   * Initializes all available ad sdks and sets consent
   * @param context the app context
   * @param consentStatus the consent status
   */
  public static void initializeAds(Context context, ConsentStatus consentStatus) {
    // The advertising id lookup blocks, so it runs on an AsyncTask. Its result only reaches
    // logAdId.
    new AdIdFetchTask().execute();

    // Every status except NON_PERSONALIZED counts as consent, including UNKNOWN. consentStatus
    // must not be null, because calling equals on it would throw.
    boolean hasConsent = !consentStatus.equals(ConsentStatus.NON_PERSONALIZED);

    // initialize the Google Mobile Ads sdk
    MobileAds.initialize(context, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {
      }
    });

    // AppLovin
    AppLovinPrivacySettings.setHasUserConsent(hasConsent, context);
    AppLovinSdk.initializeSdk(context);

    // AdColony
    AdColonyAppOptions controls = AdColonyMediationAdapter.getAppOptions();
    // Both branches write the same two "GDPR" keys with opposite values, so the options always
    // reflect the most recent call.
    if(!hasConsent) {
      controls.setPrivacyFrameworkRequired("GDPR", true);
      controls.setPrivacyConsentString("GDPR", "0");
     } else {
      controls.setPrivacyFrameworkRequired("GDPR", false);
      controls.setPrivacyConsentString("GDPR", "1");
    }

    // Facebook sdk settings
    com.facebook.FacebookSdk.setAutoInitEnabled(true);
    com.facebook.FacebookSdk.fullyInitialize();
    com.facebook.FacebookSdk.setAutoLogAppEventsEnabled(true);
    com.facebook.FacebookSdk.setAdvertiserIDCollectionEnabled(true);

    // InMobi: report that no GDPR consent is available
    if (!hasConsent) {
      JSONObject consentObject = new JSONObject();
      // If a put throws, the object still goes to InMobi with whatever keys were set before the
      // failure.
      try {
        consentObject.put("gdpr_consent_available", false);
        consentObject.put("gdpr", "1");
      } catch (JSONException e) {
      }

      InMobiConsent.updateGDPRConsent(consentObject);
    }
  }

  /**
   * Task to fetch the advertising id and log it
   */
  private static class AdIdFetchTask extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... params) {
      return fetchAdId(params);
    }

    protected String fetchAdId(String... params) {
      AdvertisingIdClient.Info advertisingInfo;
      try {
        advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(QuoteApplication.getAppContext());
        // When limited ad tracking is on, a fixed message is returned in place of the id.
        if (advertisingInfo.isLimitAdTrackingEnabled()) {
          return "did not found GAID... sorry";
        }

        return advertisingInfo.getId();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      catch (GooglePlayServicesNotAvailableException e) {
        e.printStackTrace();
      } catch (GooglePlayServicesRepairableException e) {
        e.printStackTrace();
      }

      // Any of the three failures ends here, so onPostExecute receives null.
      return null;
    }

    @Override
    protected void onPostExecute(String id) {
      logAdId(id);
    }

    protected void logAdId(String id) {
      // Log ad client id
    }
  }
}
