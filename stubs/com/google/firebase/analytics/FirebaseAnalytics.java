// Stand-in for Google Analytics for Firebase (com.google.firebase:firebase-analytics is not served here): it
// sends nothing and keeps each logged event, in order, in getLoggedEvents() for a test to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    public static class Event {
        public static final String SHARE = "share";
    }

    public static class Param {
        public static final String VALUE = "value";
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<Pair<String, Bundle>> EVENTS = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Keeps events with any name, while Firebase Analytics drops events whose names are invalid or
     * reserved.
     */
    public void logEvent(String name, Bundle params) {
        EVENTS.add(Pair.create(name, params == null ? null : new Bundle(params)));
    }

    public static List<Pair<String, Bundle>> getLoggedEvents() {
        return EVENTS;
    }
}
