package com.ralvavan.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects to an activity by reference (objects that cannot go into an intent).
 */
public class ActivityExtraReference {

    private static final ActivityExtraReference INSTANCE = new ActivityExtraReference();

    /**
     * Each activity class holds one entry. A later setExtras for the same class replaces the
     * earlier values, and nothing here removes an entry.
     */
    private final Map<Class<?>, Object[]> extras = new HashMap<Class<?>, Object[]>();

    public static ActivityExtraReference getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the objects for the activity class.
     */
    public synchronized void setExtras(Class<?> activityClass, Object... values) {
        extras.put(activityClass, values);
    }

    /**
     * @return the objects kept for the activity class, or null
     */
    public synchronized Object[] getExtras(Class<?> activityClass) {
        return extras.get(activityClass);
    }
}
