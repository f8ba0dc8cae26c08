/*
 * Keeps the user's ad-consent status and whether the request location is in the EEA or unknown,
 * mirrored in the default shared preferences. The constructor reads both values.
 * requestDefaultConsentInfoUpdate asks the consent SDK for fresh info, and its listener stores the
 * answer. For an EEA-or-unknown user whose status is UNKNOWN, that listener then loads the form
 * given through setConsentForm. ConsentFormCallback shows the loaded form and saves the status
 * chosen when it closes.
 */
package at.dravevel.android.quotes.view.support;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.util.AnalyticsEvents;
import at.dravevel.android.quotes.R;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.CustomConsentForm;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager
{
	/**
	 * Starts from preferences and is replaced by every info update and every closed form, each
	 * followed by a save.
	 */
	protected ConsentStatus consentStatus;
	protected boolean locationInEeaOrUnknown;
	protected Context context;
	protected CustomConsentForm consentForm;
	
	public ConsentManager (Context context)
	{
		this.context = context;
		loadConsent();
	}
	
	private void loadConsent()
	{
		SharedPreferences	prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// An absent key falls back to UNKNOWN's name, so a first run reads UNKNOWN; a stored
		// string must be a ConsentStatus constant name for valueOf to accept it.
		consentStatus = ConsentStatus.valueOf(prefs.getString("consent", ConsentStatus.UNKNOWN.name()));
		locationInEeaOrUnknown = prefs.getBoolean("isRequestLocationInEeaOrUnknown", false);
	}
	
	private void saveConsent()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Writes under the same two keys loadConsent reads, so a later ConsentManager starts from
		// these values.
		prefs.edit().putString("consent", consentStatus.name()).apply();
		prefs.edit().putBoolean("isRequestLocationInEeaOrUnknown", locationInEeaOrUnknown).apply();
	}
	
	/**
	 * Builds the URL from the privacy_policy_url string resource and returns null when that string
	 * is not a valid URL.
	 */
	public URL getPrivacyPolicyUrl() 
	{
		URL privacyUrl = null;
		try 
		{
			privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
		} 
		catch (MalformedURLException e) 
		{
			// an invalid URL leaves the result null
		}

		return privacyUrl;
	}
	
	/**
	 * Same request as requestDefaultConsentInfoUpdate, but the caller's listener receives the
	 * result instead of ConsentRequestListener.
	 */
	public void requestConsentInfoUpdate(ConsentInfoUpdateListener	pListener)
	{
		String[] publisherIds = {"pub-0000000000000000"};
		ConsentInformation consentInformation = ConsentInformation.getInstance(context);
		consentInformation.requestConsentInfoUpdate(publisherIds, pListener);
	}
	
	public void requestDefaultConsentInfoUpdate()
	{
		String[] publisherIds = {"pub-0000000000000000"};
		ConsentInformation consentInformation = ConsentInformation.getInstance(context);
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentRequestListener());
	}
	
	public void setConsentForm(CustomConsentForm pConsentForm)
	{
		consentForm = pConsentForm;
	}
	
	/**
	 * After the base class has stored the location and status, the form is loaded only for an
	 * EEA-or-unknown location whose status is still UNKNOWN, so users who already answered or are
	 * outside the EEA see no form. setConsentForm must have been called first, because consentForm
	 * is dereferenced here.
	 */
	private class ConsentRequestListener extends BaseConsentInfoListener
	{
		@Override
		public void onConsentInfoUpdated(ConsentStatus pConsentStatus)
		{
			super.onConsentInfoUpdated(pConsentStatus);
			
			if (locationInEeaOrUnknown)
	 		{
				if (consentStatus == ConsentStatus.UNKNOWN)
				{
					consentForm.load();
				}
			}
		}
	}

	//region callbacks
	public class ConsentFormCallback extends ConsentFormListener
	{

		/**
		 * Loading is started by ConsentRequestListener, and the form is shown as soon as it is
		 * ready.
		 */
		@Override
		public void onConsentFormLoaded()
		{
			// Consent form loaded successfully.
			consentForm.show();
		}

		@Override
		public void onConsentFormOpened()
		{
			// Consent form was displayed.
		}

		/**
		 * The user's answer arrives here: the status is stored in memory, logged together with the
		 * ad-free choice, then persisted.
		 */
		@Override
		public void onConsentFormClosed(ConsentStatus pConsentStatus, Boolean pUserPrefersAdFree)
		{
			// Consent form was closed.
			consentStatus = pConsentStatus;
			AnalyticsEvents.logConsentStatus(context, pConsentStatus, pUserPrefersAdFree);
			saveConsent();
		}

		@Override
		public void onConsentFormError(String pErrorDescription)
		{
			// Consent form error.
		}
	}
	
	/**
	 * Each update refreshes the location flag from the SDK and stores the status, and subclasses
	 * call super first so they see the new values. A failed update leaves the previous in-memory
	 * and saved values unchanged.
	 */
	public abstract class BaseConsentInfoListener implements ConsentInfoUpdateListener
	{
		@Override
		public void onConsentInfoUpdated(ConsentStatus pConsentStatus)
		{
			ConsentInformation consentInformation = ConsentInformation.getInstance(context);
			locationInEeaOrUnknown = consentInformation.isRequestLocationInEeaOrUnknown();

			consentStatus = pConsentStatus;
			saveConsent();
		}

		@Override
		public void onFailedToUpdateConsentInfo(String errorDescription)
		{
			// User's consent status failed to update.
		}
	}
	//endregion callbacks
}
