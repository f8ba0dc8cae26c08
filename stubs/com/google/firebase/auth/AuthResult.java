// Part of the stand-in for Firebase Authentication (not served here); see FirebaseAuth.
package com.google.firebase.auth;

/** The user a sign-in or a link ended with. */
public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
