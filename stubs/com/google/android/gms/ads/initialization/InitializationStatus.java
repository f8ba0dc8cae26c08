// Part of the stand-in for Google Mobile Ads (play-services-ads is not served here); see ../MobileAds.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
