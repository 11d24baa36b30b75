/*
 * Stand-in for the Tracker class of the Google Analytics SDK v2 (obfuscated name "ac"): an
 * analytics service is not rebuilt. It keeps the hits it is given instead of sending them.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class ac {

    private final String trackingId;
    private final List<String> hits = new ArrayList<String>();

    ac(String trackingId) {
        this.trackingId = trackingId;
    }

    /** sendView */
    public synchronized void a(String path) {
        hits.add("view " + path);
    }

    /** sendEvent */
    public synchronized void a(String category, String action, String label, Long value) {
        hits.add("event " + category + "/" + action + "/" + label + "/" + value);
    }

    /** the hits sent so far, oldest first */
    public synchronized List<String> getHits() {
        return new ArrayList<String>(hits);
    }
}
