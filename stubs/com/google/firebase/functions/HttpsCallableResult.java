// Part of the stand-in for Cloud Functions for Firebase (not served here); see FirebaseFunctions.
package com.google.firebase.functions;

/** What a function returned; deleteQuote returns nothing. */
public class HttpsCallableResult {

    /**
     * Has no getData(), unlike Firebase's result.
     */
    HttpsCallableResult() {
    }
}
