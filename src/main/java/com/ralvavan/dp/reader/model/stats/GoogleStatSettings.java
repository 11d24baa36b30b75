package com.ralvavan.dp.reader.model.stats;

import android.content.Context;

import com.google.analytics.tracking.android.q;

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
        q.a(context).a(trackingId).a(category, action, label, null);
    }
}
