// Part of the stand-in for FirebaseUI Auth (served, but it can't run without firebase-auth, which is not):
// the state of a FirebaseUI operation.
package com.firebase.ui.auth.data.model;

public enum State {
    SUCCESS, FAILURE, LOADING
}
