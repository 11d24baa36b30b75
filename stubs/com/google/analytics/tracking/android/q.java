/*
 * Stand-in for the GoogleAnalytics class of the Google Analytics SDK v2 (obfuscated name "q"):
 * an analytics service is not rebuilt. It hands out one recording tracker per tracking id.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class q {

    private static q instance;

    private final Map<String, ac> trackers = new HashMap<String, ac>();
    private boolean debug;

    /** getInstance */
    public static synchronized q a(Context context) {
        if (instance == null) {
            instance = new q();
        }
        return instance;
    }

    /** getTracker */
    public synchronized ac a(String trackingId) {
        ac tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new ac(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    /** setDebug */
    public void a(boolean debug) {
        this.debug = debug;
    }
}
