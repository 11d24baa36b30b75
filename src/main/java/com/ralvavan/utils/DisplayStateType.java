package com.ralvavan.utils;

/**
 * Where a removable view is in its life on screen.
 */
public enum DisplayStateType {
    /**
     * ADDING and REMOVING are the states between the settled ADDED and REMOVED.
     */
    ADDED, ADDING, REMOVED, REMOVING
}
