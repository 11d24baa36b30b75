/*
 * Holds one process-wide locked flag that code can set and read to decide whether touches are
 * ignored.
 */
package com.ralvavan.dp.kioskwidgets.utils;

/**
 * While locked, the kiosk's activities ignore the user's touches.
 */
public class TouchLocker {

    private static final TouchLocker INSTANCE = new TouchLocker();

    /**
     * Volatile so that a lock or unlock made on one thread is seen at once by reads on any other.
     */
    private volatile boolean locked;

    public static TouchLocker getInstance() {
        return INSTANCE;
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    public boolean isLocked() {
        return locked;
    }
}
