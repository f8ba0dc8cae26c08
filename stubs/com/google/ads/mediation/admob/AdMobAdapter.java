// Stand-in for the AdMob adapter of Google Mobile Ads (not served here): the key of AdMob's request extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
