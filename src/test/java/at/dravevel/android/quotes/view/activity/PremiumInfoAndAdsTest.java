/*
 * Drives the purchase, app-info and main screens under Robolectric to check that premium and ads
 * follow the billing and consent state. The premium test walks a purchase from the locked state,
 * through a refused buy, to a granted one, and looks for ads on the quote screen and the main list
 * at each stage. takeBackThePurchase runs after every test, so a granted purchase never reaches
 * the next one. The app-info test registers resolvers through handle so the rate button finds
 * either a store or a web target. The consent test writes the stored "consent" preference and
 * checks how AdConsentManager turns it into request extras and SDK privacy flags.
 */
package at.dravevel.android.quotes.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AdConsentManager;

import at.dravevel.android.quotes.R;

import com.android.billingclient.api.BillingClient;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Premium, app info, and the ads that follow consent and premium. */
@RunWith(RobolectricTestRunner.class)
public class PremiumInfoAndAdsTest {

    @Test
    public void premiumStaysLockedWhileBillingAnswersUnpaidAndUnlocksOnAPurchase() {
        // setup() moves the activity through create, start and resume, and every action in this
        // test is followed by MainActivityTest.idle before its outcome is asserted.
        ActivityController<PurchaseActivity> controller = Robolectric.buildActivity(PurchaseActivity.class).setup();
        MainActivityTest.idle();
        PurchaseActivity activity = controller.get();
        CharSequence features = ((TextView) activity.findViewById(R.id.premium_features)).getText();
        // The features text must carry exactly three BulletSpans, so it is built as spanned text
        // with one bullet per feature; a plain String would make the cast to Spanned throw.
        assertEquals(3, ((Spanned) features).getSpans(0, features.length(), BulletSpan.class).length);
        // While billing reports no purchase, the upgrade request is shown and the unlocked panel
        // is not; isShown also requires every ancestor to be visible.
        assertTrue(activity.findViewById(R.id.premium_upgrade_request).isShown());
        assertFalse(activity.findViewById(R.id.premium_unlocked).isShown());

        activity.findViewById(R.id.upgrade_now).performClick();
        MainActivityTest.idle();
        assertTrue(activity.isDialogShown());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The buy button is taken as the second child of the purchase dialog's root view, so
        // reordering that layout breaks this lookup.
        Button buy = (Button) ((ViewGroup) activity.purchaseDialog.getView()).getChildAt(1);
        assertTrue(buy.isEnabled());
        buy.performClick();
        MainActivityTest.idle();
        // Billing refuses the buy here, and the latest dialog's platform message view must hold
        // billing_error formatted with the code 3.
        assertEquals(activity.getString(R.string.billing_error, 3),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse("billing can't take the purchase here", activity.isPurchased());
        // The premium flag lives in the default shared preferences under "premium"; after a
        // refused buy it must still read false, and the false default also covers a missing key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("premium", false));

        // an unpaid user keeps the quote screen's ads
        QuoteActivity quotes = QuoteActivityTest.open(0);
        // One child in the ad container means a banner was added for the unpaid user.
        assertEquals(1, ((FrameLayout) quotes.findViewById(R.id.ad_view_container)).getChildCount());

        // grantPurchaseForTesting makes billing report the "premium" product as bought, and the
        // pause/resume cycle gives the activity its chance to read purchases again on resume.
        BillingClient.grantPurchaseForTesting("premium");
        controller.pause().resume();
        MainActivityTest.idle();
        assertTrue(activity.isPurchased());
        assertTrue(activity.findViewById(R.id.premium_unlocked).isShown());
        assertFalse(activity.findViewById(R.id.premium_upgrade_request).isShown());
        // A quote screen opened after the purchase must add no banner to its container.
        assertEquals(0, ((FrameLayout) QuoteActivityTest.open(0).findViewById(R.id.ad_view_container)).getChildCount());
        RecyclerView list = MainActivityTest.list(MainActivityTest.start().listFragment);
        // View type 0 at the first position is the ordinary row type, so the main list puts no ad
        // row at its top for a premium user.
        assertEquals("no ad rows in the lists", 0, list.getAdapter().getItemViewType(0));
    }

    /**
     * Runs after every test in this class, so premium granted above can't carry over into later
     * tests that expect ads or the locked screen.
     */
    @After
    public void takeBackThePurchase() {
        BillingClient.revokePurchasesForTesting();
    }

    /** An app on this device that opens the intent. */
    private static void handle(AppInfoActivity activity, Intent intent, String app) {
        // The same string serves as package and activity name, and the package name is what
        // removeResolveInfosForIntent later matches, so passing the same app string withdraws this
        // resolver.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app;
        info.activityInfo.name = app;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void appInfoShowsTheVersionAndRatesInTheStoreElseOnTheWeb() {
        AppInfoActivity activity = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        // Both version checks are substring matches against the label text, so any wording around
        // the build's name and code is accepted.
        assertTrue(((TextView) activity.findViewById(R.id.versionName)).getText().toString().contains("1.0"));
        assertTrue(((TextView) activity.findViewById(R.id.versionCode)).getText().toString().contains("1"));
        CharSequence privacy = ((TextView) activity.findViewById(R.id.privacy_policy)).getText();
        // The first URLSpan in the privacy text must point at privacy_policy_url; with no span at
        // all, index 0 of the empty array would throw.
        assertEquals(activity.getString(R.string.privacy_policy_url), ((Spanned) privacy).getSpans(0, privacy.length(), URLSpan.class)[0].getURL());

        // The market intent must match the one the activity starts in action and data, or the
        // registered store resolver does not answer it.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        handle(activity, market, "store");
        // checkActivities(true) makes startActivity throw when no resolver matches, so the click
        // succeeds only if the activity chose an intent that a registered app handles.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.rateBtn).performClick();
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // With the store resolver removed, only the web address resolves, and the second click
        // must fall back to it with the package id appended exactly.
        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(market, "store");
        handle(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())), "browser");
        activity.findViewById(R.id.rateBtn).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void adRequestsAndSdksFollowTheStoredConsent() {
        // The count is read before start, so the assertion checks only the initialisation this
        // launch causes, whatever earlier tests did.
        int initialized = MobileAds.getInitializationCount();
        MainActivity activity = MainActivityTest.start();
        assertEquals("the consent answer initialises the ad SDKs", initialized + 1, MobileAds.getInitializationCount());
        // With the consent stored at start, the request has no AdMob extras bundle at all, so
        // nothing marks it as non-personalised.
        assertNull(AdConsentManager.createAdRequest(activity).getNetworkExtrasBundle(AdMobAdapter.class));

        // commit writes synchronously, so the next createAdRequest already sees NON_PERSONALIZED
        // and must add an extras bundle whose "npa" is "1".
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("consent", "NON_PERSONALIZED").commit();
        assertEquals("1", AdConsentManager.createAdRequest(activity).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // initializeAds is called directly with each status to check every mediation network's
        // flag: AppLovin's consent boolean, AdColony's GDPR string "0" or "1", and that an InMobi
        // consent object exists.
        AdConsentManager.initializeAds(activity, ConsentStatus.NON_PERSONALIZED);
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals("0", AdColonyMediationAdapter.getAppOptions().getPrivacyConsentString("GDPR"));
        assertNotNull(InMobiConsent.getConsentObj());

        // Switching to PERSONALIZED must flip both the AppLovin and the AdColony flags, so
        // initializeAds has to set them on every call, not only the first.
        AdConsentManager.initializeAds(activity, ConsentStatus.PERSONALIZED);
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals("1", AdColonyMediationAdapter.getAppOptions().getPrivacyConsentString("GDPR"));
    }
}
