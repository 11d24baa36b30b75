/*
 * Sends screen views and events to Google Analytics through a tracker bound to the id in the app's
 * string resources. Each call is logged under the "StatsController" tag before it is sent.
 */
package com.ralvavan.dp.template.kiosk.support;

import android.content.Context;
import android.util.Log;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.StringUtils;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.moosepeterson.wrpdbtj.R;

public class GoogleAnalyticsTracker {

    private Tracker tracker;
    /**
     * Each instance looks up the tracker for the configured id. The call setDebug(false) on the
     * shared instance is repeated every time one is built.
     */
    public GoogleAnalyticsTracker(Context context){
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
        this.tracker = googleAnalytics.getTracker(context.getString(R.string.afdptek_public_stat_googleanalytics_id));
        googleAnalytics.setDebug(false);
    }

    public void sendView(Context context, String name) {
        // Prefixes the view with the app package, so "reader" is sent as "<package>/reader".
        String path = context.getApplicationContext().getPackageName() + "/" + name;
        Log.i("StatsController", "sendView(\"" + path + "\")");
        tracker.sendView(path);
    }

    public void sendIssueEvent(Issue issue, String name){
        // The category is whichever of the issue name and then its id
        // StringUtils.firstNonNullOrEmpty returns, and the given name becomes the action.
        String viewName = StringUtils.firstNonNullOrEmpty(issue.getName(), issue.getId());
        sendEvent(viewName, name);
    }

    public void sendEvent(String category, String action){
        Log.i("StatsController", "sendEvent(\"" + category + "\", \"" + action + "\")");
        // Label and value are sent as null.
        tracker.sendEvent(category, action, null, null);
    }
}
