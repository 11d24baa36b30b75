package com.ralvavan.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.moosepeterson.wrpdbtj.KioskTestSupport;
import com.ralvavan.dp.reader.model.stats.ATXitiStatSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import xiti.XitiHitSender;

@RunWith(RobolectricTestRunner.class)
public class StatsControllerTest {

    @Test
    public void eventsGoToEachBackEndWithTheirXitiTag() throws Exception {
        KioskTestSupport.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        StatsController stats = StatsController.getInstance(context);
        stats.register("kioskStatController", new ATXitiStatSettings("logc1", "42", "7", "", "start", "dl", "rd"));
        stats.downloadIssue("issue-1", "Spring");
        stats.readIssue("issue-1", "Spring");

        List<String> hits = XitiHitSender.getHits();
        assertEquals("https://logc1.xiti.com/hit.xiti?s=42&s2=7&p=dl%3A%3Adownload%3A%3ASpring", hits.get(hits.size() - 2));
        assertTrue(hits.get(hits.size() - 1).endsWith("p=rd%3A%3Aread%3A%3ASpring"));
        assertEquals("", StatsController.getAnonymisedUserLogin(null));
        assertEquals(32, StatsController.getAnonymisedUserLogin("reader").length());
    }
}
