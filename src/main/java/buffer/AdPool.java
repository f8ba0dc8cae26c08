/*
 * Buffers banner AdViews. put starts each view's ad load on the activity's UI thread and then
 * queues it, possibly waiting while the buffer is full, and take casts back to AdView.
 */
package buffer;

import android.app.Activity;

import app.util.AdConsentManager;

import com.google.android.gms.ads.AdView;

/**
 * A buffer of banner ad views; each one given is loaded on the activity's thread, with the
 * consent the user gave, before it is handed out.
 */
public class AdPool extends Buffer {

    private final Activity activity;

    public AdPool(int minimum, int refillLevel, int capacity, Activity activity) {
        super(minimum, refillLevel, capacity);
        this.activity = activity;
    }

    @Override
    public void put(Object adView) {
        if (adView != null) {
            // The load is posted to the UI thread, because put runs on producer threads. It starts
            // even if super.put then waits.
            activity.runOnUiThread(() -> ((AdView) adView).loadAd(AdConsentManager.createAdRequest(activity)));
        }
        super.put(adView);
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public AdView take() {
        return (AdView) super.take();
    }
}
