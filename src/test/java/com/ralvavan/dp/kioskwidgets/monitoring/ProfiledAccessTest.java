package com.ralvavan.dp.kioskwidgets.monitoring;

import static org.junit.Assert.assertEquals;

import com.ralvavan.dp.kioskwidgets.monitoring.ProfiledMonitor.MonitoringProfile;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfiledAccessTest {

    /**
     * The packet's getters are filtered by the profile's access to MonitoredPacket.
     */
    private static MonitoredPacket packet(MonitoringProfile profile) {
        MonitoredPacket packet = new MonitoredPacket(new ProfiledAccess(MonitoredPacket.class, profile));
        packet.setUrl("http://host/catalogue");
        packet.setCode("200");
        packet.setRawData("raw");
        return packet;
    }

    @Test
    public void eachProfileSeesTheFieldsItIsGranted() {
        assertEquals("http://host/catalogue", packet(MonitoringProfile.FINAL_CLIENT).getUrl());
        // A field that the profile may not see reads as an empty string, not null.
        assertEquals("", packet(MonitoringProfile.FINAL_CLIENT).getCode());
        assertEquals("200", packet(MonitoringProfile.TESTER).getCode());
        assertEquals("", packet(MonitoringProfile.TESTER).getRawData());
        assertEquals("raw", packet(MonitoringProfile.RALVAVAN).getRawData());
    }

    @Test
    public void aProfileLastsUntilTheMidnightAfterItsDate() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        // The date is given as dd/MM/yyyy. Today's date keeps the profile in force.
        ProfiledMonitor.setProfile(format.format(new Date()), MonitoringProfile.RALVAVAN);
        assertEquals(MonitoringProfile.RALVAVAN, ProfiledMonitor.getAppWiseProfile());
        // Two days back (172,800,000 ms) is past the following midnight, so the profile falls back
        // to FINAL_CLIENT.
        ProfiledMonitor.setProfile(format.format(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L)), MonitoringProfile.RALVAVAN);
        assertEquals(MonitoringProfile.FINAL_CLIENT, ProfiledMonitor.getAppWiseProfile());
    }
}
