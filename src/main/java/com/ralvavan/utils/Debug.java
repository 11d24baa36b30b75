package com.ralvavan.utils;

/**
 * Debug switches.
 */
public class Debug {

    /** Extra logs. */
    public static final boolean LOGENABLED = false;
}
