package com.ralvavan.dp.reader.model.stats;

import android.content.Context;

/**
 * A statistics back end and its settings; StatsController hands it each event.
 */
public abstract class StatSettings {

    /**
     * Sends one event.
     *
     * @param context  any context
     * @param category what the event is about (the application, an issue, an order, the user)
     * @param action   what happened
     * @param label    a name for the subject, may be null
     */
    public abstract void send(Context context, String category, String action, String label);
}
