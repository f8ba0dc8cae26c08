// Part of the stand-in for Cloud Functions for Firebase (not served here); see FirebaseFunctions.
package com.google.firebase.functions;

/** What a function returned. */
public class HttpsCallableResult {

    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
