package com.ralvavan.dp.kioskwidgets.monitoring;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a monitored object: its key, and the least profile that may see it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DataRestriction {

    String key();

    /**
     * A field that names no profile needs TESTER; a field without this annotation is seen by every
     * profile.
     */
    ProfiledMonitor.MonitoringProfile profile() default ProfiledMonitor.MonitoringProfile.TESTER;
}
