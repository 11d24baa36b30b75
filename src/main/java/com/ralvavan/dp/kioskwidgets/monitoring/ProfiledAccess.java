package com.ralvavan.dp.kioskwidgets.monitoring;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * What a profile may see of a class of monitored objects, from the DataRestriction of its fields.
 */
public class ProfiledAccess {

    private final Map<String, ProfiledMonitor.MonitoringProfile> restrictions = new HashMap<String, ProfiledMonitor.MonitoringProfile>();
    private final ProfiledMonitor.MonitoringProfile profile;

    public ProfiledAccess(Class<? extends Monitored> monitoredClass, ProfiledMonitor.MonitoringProfile profile) {
        this.profile = profile;
        // getDeclaredFields skips inherited fields, so restrictions declared on a superclass are
        // not read.
        for (Field field : monitoredClass.getDeclaredFields()) {
            DataRestriction restriction = field.getAnnotation(DataRestriction.class);
            // When two fields share a key, the one read last wins, and reflection gives no fixed
            // field order.
            if (restriction != null) restrictions.put(restriction.key(), restriction.profile());
        }
    }

    /**
     * @return true when the profile may see the value of that key (a key without restriction is
     *         seen by all)
     */
    public boolean canAccess(String key) {
        ProfiledMonitor.MonitoringProfile needed = restrictions.get(key);
        return needed == null || ProfiledMonitor.granted(profile, needed);
    }
}
