/*
 * Checks that KioskStats.launchApp, after newProcess, ends with an event hit on the Google
 * Analytics tracker named by the configured id. The hit reads "event", the app name, "launch", the
 * package name and null, joined by slashes. It also checks that
 * StatsController.getAnonymisedUserLogin gives an empty string for null and a 32-character string
 * for "reader".
 */
package com.ralvavan.stats;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.moosepeterson.wrpdbtj.KioskTestSupport;
import com.moosepeterson.wrpdbtj.R;
import com.ralvavan.dp.template.kiosk.support.KioskStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The statistics as the kiosk's stats join them: the back end its settings name gets the events.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsControllerTest {

    @Test
    public void theAppsLaunchGoesToTheBackEndOfItsSettings() throws Exception {
        KioskTestSupport.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        KioskStats.getInstance(context).launchApp(context);

        List<String> hits = GoogleAnalytics.getInstance(context).getTracker(context.getString(R.string.afdptek_public_stat_googleanalytics_id)).getHits();
        assertEquals("event " + context.getString(R.string.afdptek_public_app_name) + "/launch/" + context.getPackageName() + "/null", hits.get(hits.size() - 1));
        // A null login gives an empty string, not a 32-character value.
        assertEquals("", StatsController.getAnonymisedUserLogin(null));
        assertEquals(32, StatsController.getAnonymisedUserLogin("reader").length());
    }
}
