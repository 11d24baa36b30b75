package com.ralvavan.dp.reader.model.stats;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;

/**
 * Google Analytics back end: events go to the tracker of the tracking id.
 */
public class GoogleStatSettings extends StatSettings {

    private final String trackingId;

    /**
     * @param trackingId     the property's tracking id
     * @param dispatchPeriod not used
     */
    public GoogleStatSettings(String trackingId, String dispatchPeriod) {
        this.trackingId = trackingId;
    }

    @Override
    public void send(Context context, String category, String action, String label) {
        // The tracker is fetched from the context's GoogleAnalytics instance on each event, and no
        // event value is sent.
        GoogleAnalytics.getInstance(context).getTracker(trackingId).sendEvent(category, action, label, null);
    }
}
