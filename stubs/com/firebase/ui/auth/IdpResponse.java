// Part of the stand-in for FirebaseUI Auth (not served as runnable here); see AuthUI. A run or a test makes the
// sign-in screen's result with new IdpResponse(error, credential).toIntent().
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.auth.AuthCredential;

/** The result of the sign-in screen: an error, and for a merge conflict the credential to sign in with. */
public class IdpResponse {

    /**
     * Only an error and a linking credential come back, while FirebaseUI's response also carries
     * the provider, email and tokens of the sign-in.
     */
    private final FirebaseUiException error;
    private final AuthCredential credentialForLinking;

    public IdpResponse(FirebaseUiException error, AuthCredential credentialForLinking) {
        this.error = error;
        this.credentialForLinking = credentialForLinking;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra("errorCode")) return null;
        int code = resultIntent.getIntExtra("errorCode", -1);
        AuthCredential credential = resultIntent.hasExtra("email")
                ? new AuthCredential(resultIntent.getStringExtra("email"), resultIntent.getStringExtra("name"), resultIntent.getStringExtra("photo"))
                : null;
        return new IdpResponse(code < 0 ? null : new FirebaseUiException(code), credential);
    }

    public Intent toIntent() {
        Intent intent = new Intent().putExtra("errorCode", error == null ? -1 : error.getErrorCode());
        if (credentialForLinking != null) {
            intent.putExtra("email", credentialForLinking.getEmail())
                    .putExtra("name", credentialForLinking.getDisplayName())
                    .putExtra("photo", credentialForLinking.getPhotoUrl());
        }
        return intent;
    }

    public FirebaseUiException getError() {
        return error;
    }

    public AuthCredential getCredentialForLinking() {
        return credentialForLinking;
    }
}
