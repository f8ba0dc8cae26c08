// Stand-in for the consent form of Google's Consent SDK (not served here); see ConsentInformation. It shows a
// plain dialog with the options it was built with; the user's choice closes it with that status.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CustomConsentForm {

    private final Context context;
    private final URL privacyUrl;
    private final List<ConsentStatus> options;
    private final ConsentFormListener listener;

    private CustomConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        options = builder.options;
        listener = builder.listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onConsentFormLoaded();
        });
    }

    /**
     * Shows at once even if load() was never called, while the Consent SDK's form reports an error
     * through onConsentFormError when shown before it has loaded.
     */
    public void show() {
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = options.get(i) == ConsentStatus.PERSONALIZED ? "Personalized ads" : "Non-personalized ads";
        }
        new AlertDialog.Builder(context)
                .setTitle(privacyUrl.toString())
                .setCancelable(false)
                .setItems(labels, (dialog, which) -> {
                    ConsentInformation.getInstance(context).setConsentStatus(options.get(which));
                    // userPrefersAdFree is always false, as this form offers no ad-free choice.
                    if (listener != null) listener.onConsentFormClosed(options.get(which), false);
                })
                .show();
        if (listener != null) listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private final List<ConsentStatus> options = new ArrayList<>();
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withPersonalizedAdsOption() {
            options.add(ConsentStatus.PERSONALIZED);
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            options.add(ConsentStatus.NON_PERSONALIZED);
            return this;
        }

        /** The language of the form's text; this plain form has none of its own. */
        public Builder forLocale(String language) {
            return this;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public CustomConsentForm build() {
            return new CustomConsentForm(this);
        }
    }
}
