// Part of the stand-in for FirebaseUI Auth (not served as runnable here); see AuthUI.
package com.firebase.ui.auth;

/** A failed sign-in: 1 no network, 5 anonymous upgrade merge conflict, 0 unknown. */
public class FirebaseUiException extends Exception {

    private final int errorCode;

    public FirebaseUiException(int errorCode) {
        super("FirebaseUI error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
