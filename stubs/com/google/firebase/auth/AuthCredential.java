// Part of the stand-in for Firebase Authentication (not served here); see FirebaseAuth.
package com.google.firebase.auth;

/** The identity a provider vouched for: a user's email, name and photo. */
public class AuthCredential {

    final String email;
    final String displayName;
    final String photoUrl;

    /**
     * Firebase's AuthCredential is abstract and holds no email, name or photo.
     */
    public AuthCredential(String email, String displayName, String photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
