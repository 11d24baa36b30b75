/*
 * Stand-in for the Tracker class of the Google Analytics SDK v2: an analytics service is not
 * rebuilt. It keeps the hits it is given instead of sending them.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

    private final String trackingId;
    private final List<String> hits = new ArrayList<String>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void sendView(String path) {
        hits.add("view " + path);
    }

    public synchronized void sendEvent(String category, String action, String label, Long value) {
        hits.add("event " + category + "/" + action + "/" + label + "/" + value);
    }

    /** the hits sent so far, oldest first */
    public synchronized List<String> getHits() {
        return new ArrayList<String>(hits);
    }
}
