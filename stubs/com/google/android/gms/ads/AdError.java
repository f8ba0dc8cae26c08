// Part of the stand-in for Google Mobile Ads (play-services-ads is not served here); see MobileAds.
package com.google.android.gms.ads;

/**
 * Carries no code, message or domain, unlike the AdError of Google Mobile Ads.
 */
public class AdError {
}
