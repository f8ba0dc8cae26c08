// Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth is served, but it can't run without
// firebase-auth, which is not). build() gives the intent of FirebaseUI's sign-in screen with the options as
// extras; this process has no such screen, so a run or a test gives the result (see IdpResponse).
package com.firebase.ui.auth;

import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {

    public static final String FACEBOOK_PROVIDER = "facebook.com";
    public static final String GOOGLE_PROVIDER = "google.com";

    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {
        private final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        /**
         * FirebaseUI's Facebook and Google builders fail when the app lacks its
         * facebook_application_id or default_web_client_id string resource; these builders need
         * neither.
         */
        public static class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig(FACEBOOK_PROVIDER);
            }
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig(GOOGLE_PROVIDER);
            }
        }
    }

    public class SignInIntentBuilder {
        private final Intent intent = new Intent()
                .setComponent(new ComponentName("com.firebase.ui.auth", "com.firebase.ui.auth.KickoffActivity"));

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            ArrayList<String> ids = new ArrayList<>();
            // A provider given twice is kept twice, unlike FirebaseUI, which throws an
            // IllegalArgumentException when a provider is set more than once.
            for (IdpConfig config : providers) ids.add(config.getProviderId());
            intent.putStringArrayListExtra("providers", ids);
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            intent.putExtra("smartLock", enabled);
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            intent.putExtra("logo", logo);
            return this;
        }

        public SignInIntentBuilder enableAnonymousUsersAutoUpgrade() {
            intent.putExtra("anonymousUpgrade", true);
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            intent.putExtra("tosUrl", tosUrl);
            intent.putExtra("privacyPolicyUrl", privacyPolicyUrl);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
