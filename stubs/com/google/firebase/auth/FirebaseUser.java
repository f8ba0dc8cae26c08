// Part of the stand-in for Firebase Authentication (not served here); see FirebaseAuth.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

/** A signed-in user: anonymous until a credential gives it an identity. */
public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;
    private final AuthCredential credential;

    FirebaseUser(FirebaseAuth auth, String uid, AuthCredential credential) {
        this.auth = auth;
        this.uid = uid;
        this.credential = credential;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return credential == null;
    }

    public String getDisplayName() {
        return credential == null ? null : credential.displayName;
    }

    public String getEmail() {
        return credential == null ? null : credential.email;
    }

    public Uri getPhotoUrl() {
        return credential == null || credential.photoUrl == null ? null : Uri.parse(credential.photoUrl);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.link(this, credential);
    }
}
